// Stand-in for the suite's BaseRenderer: the label that a grid's renderers paint with.
package org.weldero.widgets.renderers;

import javax.swing.JLabel;

import org.weldero.widgets.constants.IWidgetsConstants;

public class BaseRenderer extends JLabel implements IWidgetsConstants {
	private static final long serialVersionUID = 1L;
}
