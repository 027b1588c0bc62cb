import java.awt.Image;

import javax.swing.JFrame;

/**
 * Ein Frame, der zusätzlich ein Image bereitstellt.
 */
class ImageFrameXPinball3D2 extends JFrame {
    Image img;

    /* generelle ID */
    private static final long serialVersionUID=-1704163575671514951L;

    public ImageFrameXPinball3D2() {
	super();
	// pack() makes the frame displayable; before that createImage returns null.
	pack();
	img = createImage(800,600);
    }
}
