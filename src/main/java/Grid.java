/*
 * Lays out the applet: a link label along the bottom, the grid canvas on the left, across and down
 * clue lists stacked on the right. init loads grid, across clues and down clues, in that order,
 * from one stream named by parameter DATA relative to the page. On a read error it shows a message
 * box and returns with only the link added.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public class Grid extends Applet	{

public Font ClueFont;
CGrid TheGrid;
ClueView Across;
ClueView Down;
URLLab Link;

public void init()
	{
	setLayout( null );			// We do own Layout handling
	ClueFont = new Font( "Dialog", Font.PLAIN, 12 );
	FontMetrics FM = getFontMetrics( ClueFont );
	int LabH = FM.getHeight() + 4;
	Dimension d = size();

	Link = new URLLab( "www.puzzle-site.example" );
	Link.setFont( ClueFont );
	Link.BaseLine = FM.getAscent();
	Link.URLLen = FM.stringWidth( Link.Text );
	Link.reshape( 0, d.height - LabH, Link.URLLen + 1, LabH );
	add( Link );

	// The grid must exist before NewClueView, which copies TheGrid into each view, and all cross
	// links before reading, since readSquares calls back into App.
	TheGrid = new CGrid();
	TheGrid.App = this;
	Across = NewClueView();
	Down = NewClueView();
	TheGrid.Across = Across;
	TheGrid.Down = Down;

	try	{
		DataInputStream In = new DataInputStream( new URL( getDocumentBase(), getParameter( "DATA" ) ).openStream() );
		TheGrid.readSquares( In );
		Across.readClues( In );
		Down.readClues( In );
		In.close();
		}
	catch (IOException e)	{
		showMsg( "Cannot load the puzzle " + getParameter( "DATA" ) + ":\r\n" + e );
		return;
		}

	// The grid gets whole cells in the left half, the lists share the right side
	int Cols = TheGrid.Squares.length, Rows = TheGrid.Squares[0].length;
	// Largest whole cell size that fits the columns into half the width and the rows above the
	// link: a 600x400 applet with LabH 20 and a 5x5 grid gets min(60, 76) = 60, a 301-pixel
	// canvas, and lists from x 308.
	TheGrid.SetCellSize( Math.min( d.width / 2 / Cols, (d.height - LabH) / Rows ) );
	TheGrid.reshape( 0, 0, Cols * TheGrid.CellSize + 1, Rows * TheGrid.CellSize + 1 );
	add( TheGrid );

	int ListX = Cols * TheGrid.CellSize + 8;
	// Each list takes half the height above the link, heading included.
	int ListH = (d.height - LabH) / 2;
	AddList( Across, ListX, 0, d.width - ListX, ListH, LabH );
	AddList( Down, ListX, ListH, d.width - ListX, ListH, LabH );
	}

ClueView NewClueView()
	{
	ClueView V = new ClueView();
	V.App = this;
	V.TheGrid = TheGrid;
	V.SelColor = Color.red;
	V.setFocusable( false );	// A click in a list leaves the focus on the grid
	V.RightAlign = IsSet( "RightAlign" );
	V.NumBold = IsSet( "NumBold" );
	V.LongNums = IsSet( "LongNums" );
	V.Period = IsSet( "Period" );
	return V;
	}

boolean IsSet( String Name )
	{
	// Only the exact text "true" counts; a missing parameter gives false.
	return "true".equals( getParameter( Name ) );
	}

/**
 * The view measures its clues with the applet's Graphics before being added, so positions are
 * known at first paint.
 */
void AddList( ClueView V, int x, int y, int w, int h, int LabH )
	{
	Label Head = new Label( V.Heading );
	Head.setFont( ClueFont );
	Head.reshape( x, y, w, LabH );
	add( Head );
	V.reshape( x, y + LabH, w, h - LabH );
	Graphics g = getGraphics();
	V.getCluePositions( g );
	g.dispose();
	add( V );
	}

void showMsg( String Msg )
	{
	Component f = this;
	while (!(f instanceof Frame))
		f = f.getParent();
	new MsgBox( (Frame)f, Msg ).show();
	}

/**
 * One unsigned length byte, so at most 255 chars; readLongShortString takes two bytes, up to
 * 65535.
 */
public String readShortString( DataInputStream In ) throws IOException
	{
	return readChars( In, In.readUnsignedByte() );
	}

public String readLongShortString( DataInputStream In ) throws IOException
	{
	return readChars( In, In.readUnsignedShort() );
	}

// One char per byte, so the clue bytes 1-4 stay ClueView's font switches
String readChars( DataInputStream In, int Len ) throws IOException
	{
	byte[] b = new byte[ Len ];
	In.readFully( b );
	return new String( b, "ISO-8859-1" );
	}
}
