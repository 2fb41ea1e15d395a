/*
 * Draws one line of underlined text and, when it is clicked, asks the applet context to open a
 * fixed web address in a new window. Entering and leaving the label switch the enclosing frame's
 * cursor to a hand and back. The caller must set BaseLine and URLLen before painting, since the
 * constructor sets only the text.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;

public class URLLab extends Canvas	{
	
Font font;
public String Text;
public int BaseLine;
public int URLLen;

public URLLab( String Intext )
	{
	Text = Intext;
	}

public void paint( Graphics g )
	{
	// White when both red and green are below 160, so the text stays readable on darker
	// backgrounds; blue otherwise.
	if ((getBackground().getGreen() < 160) && (getBackground().getRed() < 160))
		g.setColor( Color.white );
	else g.setColor( Color.blue );
	g.drawString( Text, 0, BaseLine );
	g.drawLine( 0, BaseLine+1, URLLen, BaseLine+1 );
	}

public boolean mouseEnter( Event e, int x, int y )
	{
	Component myf = getParent();
	// Walks up the parent chain until it reaches the Frame that owns the cursor.
	while (!(myf instanceof Frame))
		myf = myf.getParent();
	((Frame)myf).setCursor( Frame.HAND_CURSOR );

    return true;
    }

public boolean mouseExit( Event e, int x, int y )
	{
	Component myf = getParent();
	while (!(myf instanceof Frame))
		myf = myf.getParent();
	((Frame)myf).setCursor( Frame.DEFAULT_CURSOR );

    return true;
    }

public boolean mouseDown( Event e, int x, int y )
	{
	// The direct parent must be an Applet for this cast to succeed.
	try{
		((Applet)getParent()).getAppletContext().showDocument( new URL("http://www.puzzle-site.example/"), "_blank" );
		}
	catch (MalformedURLException ee)	{}

    return true;
    }
}
