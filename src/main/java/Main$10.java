import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Main$10 extends MouseAdapter {
    
    
    
    private final Main this$0;
    
    Main$10(Main this$0) {
                this.this$0 = this$0;
            }
    
    public void mousePressed(MouseEvent evt) {
        Main.handleFirstMousePress(this$0, evt);
    }
}
