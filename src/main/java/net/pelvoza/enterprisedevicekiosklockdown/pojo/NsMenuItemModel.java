/*
 * Serializable menu row holding int title and color values, a header flag and an id. The
 * three-argument constructor delegates to the four-argument one with isHeader set to false.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class NsMenuItemModel implements Serializable {
	public int title;
	public boolean isHeader;
        public int colorSquare;
        public int _id;
	public NsMenuItemModel(int title, int colorSquare, int id) {
                this(title, colorSquare, false, id);
	}

	public NsMenuItemModel(int title, int colorSquare, boolean isHeader, int id) {
		this.title = title;
                this.colorSquare = colorSquare;
		this.isHeader = isHeader;
                _id = id;
	}
}
