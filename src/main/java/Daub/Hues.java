/*
 * Color types and conversions: straight RGB and ARGB, premultiplied ARGB, and HSV with optional
 * alpha, with float components expected in [0, 1]. Packed ints keep red in the lowest byte, then
 * green and blue, with alpha in the highest byte, and each packing and unpacking here uses that
 * layout. An Ahsv becomes a packed pixel by converting to Argb through HsvToRgb and then to int.
 */
package Daub;

public class Hues 
{
    public static class Rgb
    {
        public float R, G, B;
        public Rgb (Rgb _rgb) { R = _rgb.R; G = _rgb.G; B = _rgb.B; }
        public Rgb (float _r, float _g, float _b) { R = _r; G = _g; B = _b; }
        public Rgb (Hsv hsv) { Hues.HsvToRgb(hsv, this); }
        public Rgb (int argb)
        {
            R = ((argb & 0x000000FF) >>>  0) / 255f;
            G = ((argb & 0x0000FF00) >>>  8) / 255f;
            B = ((argb & 0x00FF0000) >>> 16) / 255f;
        }
    }

    public static class Argb extends Rgb
    {
        public float A;
        public Argb (Argb _argb) { super(_argb); A = _argb.A; }
        public Argb (float _a, Rgb _rgb) { super(_rgb); A = _a; }
        public Argb (float _a, Hsv hsv) { super(hsv); A = _a; }
        public Argb (float _a, float _r, float _g, float _b) { super(_r,_g,_b); A = _a; }
        public Argb (Ahsv ahsv) { super(ahsv); A = ahsv.A; }
        public Argb (int argb)
        {
            super(argb);
            A = ((argb & 0xFF000000) >>> 24) / 255f;
        }
        public int ToInt ()
        {
            // Each component is scaled to 0..255 and rounded by adding 0.5 before truncation, so
            // 0.5 gives 128; components are expected within [0, 1].
            return  (int)(R * 255 + 0.5) <<  0 |
                    (int)(G * 255 + 0.5) <<  8 |
                    (int)(B * 255 + 0.5) << 16 |
                    (int)(A * 255 + 0.5) << 24;
        }
    }

    public static class PreArgb
    {
        public float A, R, G, B;
        public PreArgb (PreArgb _preArgb) { A = _preArgb.A; R = _preArgb.R; G = _preArgb.G; B = _preArgb.B; }
        public PreArgb (float _a, float _r, float _g, float _b) { A = _a; R = _r; G = _g; B = _b; }
        /**
         * Premultiplies by scaling each channel by alpha, so half-opaque white becomes (0.5, 0.5,
         * 0.5, 0.5).
         */
        public PreArgb (Argb argb) { A = argb.A; R = argb.R * A; G = argb.G * A; B = argb.B * A; }
        public PreArgb (Ahsv ahsv) { this(new Argb(ahsv)); }
        public PreArgb (int argb)
        {
            A = ((argb & 0xFF000000) >>> 24) / 255f;
            final float k = A / 255f;
            R = ((argb & 0x000000FF) >>>  0) * k;
            G = ((argb & 0x0000FF00) >>>  8) * k;
            B = ((argb & 0x00FF0000) >>> 16) * k;
        }
        public int ToInt ()
        {
            // Alpha under one 8-bit step packs to 0, which also keeps the division below away from
            // near-zero alpha.
            if (A < 1f/255f) return 0;
            // Dividing by alpha undoes the premultiplication: A = 0.5 and R = 0.25 give k = 510,
            // and 0.25*510 + 0.5 rounds to 128.
            final float k = 255f / A;
            return  (int)(R * k + 0.5) <<  0 |
                    (int)(G * k + 0.5) <<  8 |
                    (int)(B * k + 0.5) << 16 |
                    (int)(A * 255 + 0.5) << 24;
        }
    }

    /**
     * Each reads one 0..255 channel from a packed int in this layout.
     */
    public static int IR (int argb) { return (argb & 0x000000FF) >>>  0; }
    public static int IG (int argb) { return (argb & 0x0000FF00) >>>  8; }
    public static int IB (int argb) { return (argb & 0x00FF0000) >>> 16; }
    public static int IA (int argb) { return (argb & 0xFF000000) >>> 24; }

    public static class Hsv
    {
        public float H, S, V;
        public Hsv (Hsv hsv) { H = hsv.H; S = hsv.S; V = hsv.V; }
        public Hsv (float _h, float _s, float _v) { H = _h; S = _s; V = _v; }
        public Hsv (Rgb rgb) { Hues.RgbToHsv(rgb,this); }
    }
    
    public static class Ahsv extends Hsv
    {
        public float A;
        public Ahsv (Ahsv _ahsv) { super(_ahsv); A = _ahsv.A; }
        public Ahsv (float _a, Hsv hsv) { super(hsv); A = _a; }
        public Ahsv (float _a, float _h, float _s, float _v) { super(_h,_s,_v); A = _a; }
        public int ToInt () { return new Argb(this).ToInt(); }
    }

    public static void HsvToRgb (Hsv hsv, Rgb rgb) 
    {
        float i;
        final float f = hsv.H * 6;
            
        // f - i is the position inside the hue sector; H = 0.25 gives f = 1.5, sector 1 and
        // fraction 0.5, so R = V(1 - 0.5S), G = V and B = V(1 - S).
        i = (float)Math.floor(f);
        final float b = hsv.V * (1 - hsv.S);
        final float q = hsv.V * (1 - hsv.S * (f - i));
        final float t = hsv.V * (1 - hsv.S * (1 - (f - i)));
            
        // The modulo wraps H = 1 (sector 6) back to sector 0, the same red as H = 0; a negative H
        // gives a negative remainder that matches no case and leaves rgb unchanged.
        switch ((int)i % 6)
        {  
            case 0: rgb.R = hsv.V; rgb.G = t; rgb.B = b; break;
            case 1: rgb.R = q; rgb.G = hsv.V; rgb.B = b; break;
            case 2: rgb.R = b; rgb.G = hsv.V; rgb.B = t; break;  
            case 3: rgb.R = b; rgb.G = q; rgb.B = hsv.V; break;  
            case 4: rgb.R = t; rgb.G = b; rgb.B = hsv.V; break;  
            case 5: rgb.R = hsv.V; rgb.G = b; rgb.B = q; break;
        }
    }

    public static void RgbToHsv (Rgb rgb, Hsv hsv)
    {  
        final float min = Math.min(rgb.R, Math.min(rgb.G, rgb.B));
        final float max = Math.max(rgb.R, Math.max(rgb.G, rgb.B));

        if (max != min) {
            if (max == rgb.R && rgb.G >= rgb.B) hsv.H = (rgb.G - rgb.B) / (max - min);
            else if (max == rgb.R && rgb.G < rgb.B) hsv.H = (rgb.G - rgb.B) / (max - min) + 6;
            else if (max == rgb.G) hsv.H = (rgb.B - rgb.R) / (max - min) + 2;
            else if (max == rgb.B) hsv.H = (rgb.R - rgb.G) / (max - min) + 4;  
            hsv.H /= 6;
        } else hsv.H = 0;
        
        // Black gets saturation 0 instead of a division by zero; e.g. RGB (1, 0.5, 0) gives H =
        // 0.5/6, S = 1 and V = 1.
        if (max == 0) hsv.S = 0;
        else hsv.S = 1 - min / max;
        
        hsv.V = max;
    }
}
