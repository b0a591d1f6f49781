/*
 * Main window that owns the Document and its Canvas, places the canvas over the whole window with
 * a row of color and flow strips along the bottom, and maps key names to layer, brush and file
 * commands. Listeners on the document and the canvas set dirty flags and call Update, which
 * rebuilds the title when any flag is set and then clears the flags. The title shows the file
 * name, an asterisk when unsaved, the active layer position when there are several layers, and the
 * resolution.
 */
package Daub;

import Platform.Control;
import Platform.Dialogs;
import Platform.Own;
import Platform.Paths;
import Platform.Picture;
import Platform.Widget;
import Platform.Window;

import java.io.File;
import java.util.Date;

public class Face extends Window
{
    private Document subject;
    private Canvas canvas;

    //Composition upd - canvas
    private boolean fileStatusUpd = true;
    private boolean filePathUpd = true;
    private boolean relativeResUpd = true;
    private boolean activeLayerUpd = true;
    private boolean fullScreenUpd = true;

    private void Update ()
    {
        //Update title
        if (fileStatusUpd || filePathUpd || relativeResUpd || activeLayerUpd) {
            // With three layers and the second active, the title reads "pic.png* | 2/3 | 512".
            String title = fileName != null? fileName : "Daub";
            if (unsaved) title += "*";
            if (subject.LayerCount() > 1) {
                title += " | " + (canvas.ActiveLayerIndex()+1);
                title += "/" + subject.LayerCount();
            }
            SetTitle(title + " | " + subject.Resolution());
        }

        fileStatusUpd = false;
        filePathUpd = false;
        relativeResUpd = false;
        activeLayerUpd = false;
    }

    private static final int controlSize = 24;
    private static final int margins = 8;

    private Control[] strips;
    private ColorStrip.HueStrip hueStrip;
    private ColorStrip.SaturationStrip saturationStrip;
    private ColorStrip.ValueStrip valueStrip;
    private ColorStrip.AlphaStrip alphaStrip;
    private FlowStrip flowStrip;

    private boolean unsaved = false;
    private String filePath;
    private String fileName;

    private void SetPath (String path)
    {
        filePath = path;
        fileName = filePath != null? new File(filePath).getName() : null;
    }

    private void Revert ()
    {
        try {  subject.Load(filePath);  }

        catch (Exception error) {
            Dialogs.ShowError(error);
        }
    }

    private void SaveTo (String path) throws Exception
    {
        // Saving comes first, so a failed save throws before the path or the saved state changes.
        subject.Save(path);
        SetPath(path);
        unsaved = false;
        filePathUpd = true;
        fileStatusUpd = true;
        Update();
    }

    private void SaveAs ()
    {
        // No dialog is shown: the file goes to the home folder and is named by the current time in
        // milliseconds.
        try {  SaveTo(Paths.Home + '/' + new Date().getTime() + ".png");  }

        catch (Exception error) {
            Dialogs.ShowError(error);
        }
    }

    private void Save ()
    {
        // A document never saved or loaded has no path, so it falls back to a new timestamped
        // file.
        if (filePath == null) SaveAs();
        else try {  SaveTo(filePath);  } catch (Exception error) {
            Dialogs.ShowError(error);
        }
    }

    private void ExportTo (String path) throws Exception
    {
        final int size = subject.Resolution();
        final Picture picture = new Picture(size, size);
        // Only layers 0 up to the active one are flattened, in index order, so layers above the
        // active layer are left out.
        for (int i = 0; i <= canvas.ActiveLayerIndex(); i++)
            subject.GetLayer(i).Stretch(picture.GetFrame(), Rect.FromLTWH(0, 0, size, size));
        picture.Save(path);
    }

    private void Export ()
    {
        try {  ExportTo(Paths.Home + '/' + new Date().getTime() + ".png");  }

        catch (Exception error) {
            Dialogs.ShowError(error);
        }
    }

    private void ToggleFullScreen ()
    {
        SetFullScreen(!IsFullScreen());
        fullScreenUpd = true;
        Update();
    }

    protected @Override void OnSize (int w, int h)
    {
        // The strip row sits margins pixels in from the left, right and bottom edges and is
        // controlSize pixels tall.
        final Rect stripsRect = Rect.FromLTRB(margins, H() - margins - controlSize, W() - margins, H() - margins);

        canvas.Place(Rect.FromLTRB(0, 0, W(), H()));

        int x = stripsRect.L();
        // Each strip takes the rounded share of the width still left, so rounding never makes the
        // row longer or shorter: for 468 spare pixels and five strips the widths are 94, 94, 93,
        // 94 and 93, which sum to 468.
        int spareWidth = stripsRect.W() - (strips.length - 1) * margins;
        int controlsLeft = strips.length;
        for (Control strip : strips) {
            final int stripWidth = Math.round((float)spareWidth / controlsLeft);
            strip.Place(Rect.FromLTWH(x, stripsRect.T(), stripWidth, controlSize));
            x += stripWidth + margins;
            spareWidth -= stripWidth;
            controlsLeft--;
        }
    }

    private void ToggleEraser ()
    {
        final Hues.Ahsv ahsv = canvas.GetBrushColor();
        // Alpha below one half becomes fully opaque, otherwise fully transparent; e.g. 0.3 becomes
        // 1 and 0.7 becomes 0.
        if (ahsv.A < 0.5) ahsv.A = 1;
        else ahsv.A = 0;
        canvas.SetBrushColor(ahsv);
    }

    protected @Override void OnKey (String key)
    {
        // Keys not listed are ignored.
        switch (key) {
            case "Up":        canvas.SwitchLayer(+1); break;
            case "Down":      canvas.SwitchLayer(-1); break;

            case "Ctrl Up":   canvas.AddLayer(+1); break;
            case "Ctrl Down": canvas.AddLayer(0); break;
            case "Shift Up":  canvas.MoveLayer(+1); break;
            case "Shift Down":canvas.MoveLayer(-1); break;
            case "Alt Down":  canvas.MergeLayers(0, -1); break;
            case "Alt Up":    canvas.MergeLayers(+1,0); break;
            case "Del":       canvas.DeleteLayer(); break;

            case "H":         canvas.ToggleHiding(); break;
            case "Enter":     ToggleFullScreen(); break;
            case "Space":     ToggleEraser(); break;
            case "`":         canvas.SetBrushAbsoluteRadius(0); break;

            case "Z":         Revert(); break;
            case "Shift S":   SaveAs(); break;
            case "S":         Save(); break;
            case "E":         Export(); break;
            case "R":         canvas.ResToSize(); break;
        }
    }

    public Face (String filePath) throws Exception
    {
        // The document loads before any listener is added, so its first Loaded notification does
        // not reach this window.
        subject = new Document(filePath);
        canvas = new Canvas(subject);
        SetPath(filePath);

        subject.Listen(new Document.Listener()
        {
            protected @Override void LayersChanged ()
            { unsaved = true; fileStatusUpd = true; Update(); }

            protected @Override void ResolutionChanged (int resolution)
            { unsaved = true; relativeResUpd = true; fileStatusUpd = true; Update(); }

            protected @Override void LayerCommitted (int index)
            { unsaved = true; fileStatusUpd = true; Update(); }

            // Loading clears the unsaved mark, and a fresh load may change the resolution shown in
            // the title.
            protected @Override void Loaded ()
            { unsaved = false; fileStatusUpd = true; relativeResUpd = true; Update(); }
        });

        canvas.Subscribe(new Canvas.Handler()
        {
            protected @Override void ActiveLayerChanged (int index)
            {  activeLayerUpd = true; Update();  }
        });

        canvas.Subscribe(new Widget.Handler()
        {
            protected @Override void SizeChanged (int w, int h)
            { relativeResUpd = true; Update(); }
        });

        // Array order is left-to-right order, since OnSize places the strips at increasing x.
        strips = new Strip[] {
                alphaStrip = new ColorStrip.AlphaStrip(canvas),
                hueStrip = new ColorStrip.HueStrip(canvas),
                saturationStrip = new ColorStrip.SaturationStrip(canvas),
                valueStrip = new ColorStrip.ValueStrip(canvas),
                flowStrip = new FlowStrip(canvas)
        };

        SetIcon(Own.Picture("Skin/Icon.png"));
        final int initialSize = 512;
        SetSize(initialSize, initialSize + controlSize);
        Add(canvas, 0);
        for (Control strip : strips) Add(strip, 1);
        Update();
    }
}
