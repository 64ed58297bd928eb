// Stand-in for the suite's IWidgetsConstants: the colours and borders of its widgets.
package org.weldero.widgets.constants;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public interface IWidgetsConstants {
	Color COLOR_foreground = Color.black;
	Color COLOR_selectionBackground = new Color(184, 207, 229);
	Border BORDER_selected = new LineBorder(new Color(99, 130, 191));
}
