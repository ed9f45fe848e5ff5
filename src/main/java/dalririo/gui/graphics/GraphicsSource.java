package dalririo.gui.graphics;

import java.util.List;

/** Basically just something to supply a list of Graphics to be displayed.
 */
public interface GraphicsSource {

    /** @return List of Graphics to be drawn in order */
    List getGraphicsList();
}
