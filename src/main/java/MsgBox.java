/*
 * Shows a modal dialog that lays out a message as one label per line, splitting it at each CRLF
 * pair, sizes itself to the widest line, and puts a centred OK button beneath the text. The
 * constructor does all placement with absolute coordinates. show centres the box over its parent
 * before displaying it, and handleEvent hides it on OK or on window close.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;

public class MsgBox extends Dialog
	
{
Label label1;
Button okButton;

public MsgBox( Frame parent, String msg )
	{

    super( parent, true );

	setLayout( null );			// We do own Layout handling
	setResizable( false );		// User can't resize box

	Font format = new Font( "SansSerif", Font.PLAIN, 12 );

    // Lines start 40 pixels below the top inset and move down 15 pixels each, which is also each
    // label's height.
    int ypos = insets().top + 40;
    int LongestLine = 0;
    String RestOfMs = msg;

    while (RestOfMs != null)    {
        
        String TargStr;
                
        // Find next \r\n newline
        int lnind = RestOfMs.indexOf( "\r\n" ) ;

        if (lnind != -1)    {
            
            TargStr = RestOfMs.substring( 0, lnind );
            }
        else
            TargStr = RestOfMs;
        
        label1= new Label( TargStr );
        
        label1.setFont( format );
        FontMetrics MS = label1.getFontMetrics( format );
        int Sw = MS.stringWidth( TargStr );
        label1.reshape( insets().left+20, ypos, Sw+10, 15 );
        
        if (Sw > LongestLine) LongestLine = Sw;
        
        add( label1 );
        ypos += 15;
        
        // Stops when no CRLF remains or when the CRLF ends the string, so a trailing CRLF adds no
        // empty label; e.g. "A\r\nB" gives labels "A" then "B".
        if ( lnind != -1  &&  (lnind+2 < RestOfMs.length()) )
            RestOfMs = RestOfMs.substring( lnind+2 );
        else RestOfMs = null;
        }	// While not done printing all lines
        
    ypos += 17;
	int ButWid = 95, ButHi = 26, ButTop = ypos;
	ypos += ButHi + 12;
	// Width is the widest text plus the left inset plus 40, which gives the 20-pixel label indent
	// on both sides.
	int Wid = (LongestLine + insets().left + 40);

	resize( Wid + insets().right, ypos + ButHi );

	int spot;

	// OK button
	okButton = new Button("OK");

	// Centres the button horizontally; for Wid 200 it starts at (200-95)/2 = 52.
	spot = (Wid - ButWid) / 2;
	okButton.reshape( spot, ButTop, ButWid, ButHi );
	add(okButton);
    }

public synchronized void show()
	{

	/* Center box to window */
	Rectangle bounds = getParent().bounds();
	Rectangle abounds = bounds();

	// Offsets by half the size difference so the box's centre matches the parent's.
	move( bounds.x + (bounds.width - abounds.width)/2,
	      bounds.y + (bounds.height - abounds.height)/2);

	super.show();
    }

public boolean handleEvent( Event evt )
	{

	if (evt.id == Event.WINDOW_DESTROY)     {
		hide();
        return(true);
    	}

	if ( (evt.target == okButton) && (evt.id == Event.ACTION_EVENT) ) hide();
	return super.handleEvent( evt );
    }
}
