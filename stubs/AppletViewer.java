/* Stand-in for the host: a web browser's applet runtime, which is not rebuilt here.
   It does only the host's part that the applet needs: it reads the first <applet> tag of a page
   and its <param> tags, shows the applet in a Frame of the tag's size, calls init() and start(),
   and gives it an AppletStub and an AppletContext. showDocument prints what a browser would open;
   the menu item Print stands in for a printer and writes the printed applet as a PNG beside the page.

   java -cp target/classes AppletViewer PAGE.html */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AppletViewer extends Frame implements AppletStub, AppletContext	{

File Page;
Hashtable<String, String> Params = new Hashtable<>();
Applet App;
MenuItem PrintItem = new MenuItem( "Print" );

public static void main( String[] args ) throws Exception
	{
	new AppletViewer( new File( args[0] ) );
	}

AppletViewer( File page ) throws Exception
	{
	Page = page.getAbsoluteFile();
	String Html = new String( Files.readAllBytes( Page.toPath() ), "ISO-8859-1" );
	Matcher m = Pattern.compile( "<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL ).matcher( Html );
	if (!m.find())
		throw new IOException( "No <applet> tag in " + Page );
	Hashtable<String, String> Tag = Attributes( m.group( 1 ) );
	Matcher p = Pattern.compile( "<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE ).matcher( m.group( 2 ) );
	while (p.find())	{
		Hashtable<String, String> Param = Attributes( p.group( 1 ) );
		Params.put( Param.get( "name" ).toLowerCase(), Param.get( "value" ) );
		}

	String Code = Tag.get( "code" ).replaceFirst( "\\.class$", "" );
	int w = Integer.parseInt( Tag.get( "width" ) ), h = Integer.parseInt( Tag.get( "height" ) );
	setTitle( "Applet: " + Code );
	MenuBar Bar = new MenuBar();
	Menu M = new Menu( "Applet" );
	M.add( PrintItem );
	Bar.add( M );
	setMenuBar( Bar );
	setLayout( null );
	addNotify();
	Insets i = insets();
	resize( w + i.left + i.right, h + i.top + i.bottom );

	App = (Applet)Class.forName( Code ).getDeclaredConstructor().newInstance();
	App.setStub( this );
	App.reshape( i.left, i.top, w, h );
	add( App );
	show();
	App.init();
	App.start();
	}

static Hashtable<String, String> Attributes( String s )
	{
	Hashtable<String, String> a = new Hashtable<>();
	Matcher m = Pattern.compile( "(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))" ).matcher( s );
	while (m.find())
		a.put( m.group( 1 ).toLowerCase(), m.group( 2 ) != null ? m.group( 2 ) : m.group( 3 ) != null ? m.group( 3 ) : m.group( 4 ) );
	return a;
	}

public boolean handleEvent( Event evt )
	{
	if (evt.id == Event.WINDOW_DESTROY)	{
		App.stop();
		App.destroy();
		dispose();
		System.exit( 0 );
		}
	if (evt.target == PrintItem && evt.id == Event.ACTION_EVENT)	{
		Print();
		return true;
		}
	return super.handleEvent( evt );
	}

void Print()
	{
	BufferedImage Img = new BufferedImage( App.getWidth(), App.getHeight(), BufferedImage.TYPE_INT_RGB );
	Graphics g = Img.createGraphics();
	App.printAll( g );
	g.dispose();
	File Out = new File( Page.getParentFile(), Page.getName().replaceFirst( "\\.[^.]*$", "" ) + ".png" );
	try	{
		ImageIO.write( Img, "png", Out );
		System.out.println( "printed " + Out );
		}
	catch (IOException e)	{
		System.out.println( "cannot print " + Out + ": " + e );
		}
	}

// AppletStub
public boolean isActive()	{ return true; }
public URL getDocumentBase()	{ return Url( Page ); }
public URL getCodeBase()	{ return Url( Page.getParentFile() ); }
public String getParameter( String name )	{ return Params.get( name.toLowerCase() ); }
public AppletContext getAppletContext()	{ return this; }
/**
 * This stub ignores the request, so the applet keeps the tag's size, whereas a browser host may
 * resize it.
 */
public void appletResize( int w, int h )	{}

static URL Url( File f )
	{
	try	{ return f.toURI().toURL(); }
	catch (IOException e)	{ throw new RuntimeException( e ); }
	}

// AppletContext: a browser would open the page; this prints it
public void showDocument( URL url, String target )
	{
	System.out.println( "showDocument " + url + " " + target );
	}

/**
 * Empty in this stub: nothing opens or prints, unlike a browser, which shows the URL in place of
 * the page.
 */
public void showDocument( URL url )	{}
public AudioClip getAudioClip( URL url )	{ return null; }
public Image getImage( URL url )	{ return null; }
public Applet getApplet( String name )	{ return null; }
public Enumeration<Applet> getApplets()	{ return new Vector<Applet>().elements(); }
public void showStatus( String status )	{}
public void setStream( String key, InputStream stream )	{}
public InputStream getStream( String key )	{ return null; }
public Iterator<String> getStreamKeys()	{ return null; }
}
