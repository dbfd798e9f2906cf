package uk.co.cyderix.data_management;

/*
 * Message carrying whether the drag box should be drawn.
 */
public class DragBoxMessage extends ObservationMessage {
    
    /**
     * Set only by the constructor; there is no setter.
     */
    boolean drawDragBoxState = false;
    
    public DragBoxMessage(boolean b){
        super();
        drawDragBoxState = b;
    }
    
    public boolean getDrawDragBoxState(){
        return this.drawDragBoxState;
    }
    
    
}
