/*
 * Mixes a premultiplied source colour into a target colour by a fraction amount, changing the
 * target's R, G, B and A fields in place. There are three strategies, and Default is Linear.
 */
package Daub;

public interface Blender {

    void Blend(Hues.PreArgb target, Hues.PreArgb source, float amount);

    /**
     * Moves each channel that fraction of the way toward the source. Target 0.2, source 1.0 and
     * amount 0.5 give 0.6.
     */
    Blender Linear = new Blender() {
        public void Blend(Hues.PreArgb target, Hues.PreArgb source, float amount) {
            target.R += amount * (source.R - target.R);
            target.G += amount * (source.G - target.G);
            target.B += amount * (source.B - target.B);
            target.A += amount * (source.A - target.A);
        }
    };

    Blender Scattered = new Blender() {
        public void Blend(Hues.PreArgb target, Hues.PreArgb source, float amount) {
            // Math.random() lies in [0, 1), so the whole source colour is copied with a
            // probability of about amount, and otherwise nothing changes.
            if (Math.random() <= amount) {
                target.R = source.R;
                target.G = source.G;
                target.B = source.B;
                target.A = source.A;
            }
        }
    };

    /**
     * Interpolates the squared channels with amount squared, then takes the root. Target 1, source
     * 0 and amount 0.5 give sqrt(0.75), about 0.87.
     */
    Blender Squared = new Blender() {
        public void Blend(Hues.PreArgb target, Hues.PreArgb source, float amount) {
            target.R = (float)Math.sqrt(target.R * target.R + amount * amount * (source.R * source.R - target.R * target.R));
            target.G = (float)Math.sqrt(target.G * target.G + amount * amount * (source.G * source.G - target.G * target.G));
            target.B = (float)Math.sqrt(target.B * target.B + amount * amount * (source.B * source.B - target.B * target.B));
            target.A = (float)Math.sqrt(target.A * target.A + amount * amount * (source.A * source.A - target.A * target.A));
        }
    };

    Blender Default = Linear;
}
