package com.DalleNex;

/** Scene interface of the touch screens: the UI component calls plus the three pointer callbacks. */
public interface Screen extends Component {
    /**
     * Press, drag and release each arrive as a separate call with x and y.
     */
    public void onPointerPressed(int x, int y);
    public void onPointerDragged(int x, int y);
    public void onPointerReleased(int x, int y);
}
