import java.awt.Color;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

class square	{

public char Let;
public char SolLet;
public char OrigHintLet;
public String Number;
public boolean NeedsUpdate = false;
public boolean Selected = false;
public boolean HintLet;		// True if this letter was filled in at layout as a hint
public boolean StartLink;	// True if this letter is start of a linked right/down set
public byte Prop;
public int Rx, Ry, Rw, Rh;

/* The following colors are to override those of the general grid.
   They should override grid colors when non-null */
public Color ForeCol;
public Color BackCol;

/* Next linked square, indexed by link direction. */
public int[] LinkNextX;
public int[] LinkNextY;
public byte[] LinkNextD;		/* 1 for down, 0 for right */

CGrid TheGrid;

public square( char let, String num, byte prop, CGrid T)
	{
	Let = let;
	Number = num;
	Prop = prop;
	// The character '?' means an empty cell, so any other starting letter counts as a hint.
	HintLet = (Let != '?');
	OrigHintLet = HintLet ? let : '?';	/* The hint letter given at construction, '?' if none */
	TheGrid = T;

	LinkNextX = new int[2];
	LinkNextY = new int[2];
	LinkNextD = new byte[2];
	}

public boolean isLet()	{

	// '#' and ' ' mark cells that never hold a letter.
	if ((Let == '#') || (Let == ' '))
		return false;
	else return true;
	}

public void SetSelected( boolean set )
	{
	if (Selected != set)	{
		Selected = set;
		NeedsUpdate = true;
		}
	}

public void SetLet( char let )	{
	
	// Clears the hint flag even when the letter does not change.
	HintLet = false;
		
	if (Let != let)	{
		// A space or '-' erases the cell back to '?'.
		if ((let == ' ') || (let == '-'))
			Let = '?';
		else Let = let;
		NeedsUpdate = true;
		TheGrid.repaint();
		}
	}

public void Draw( Graphics g, int CellColm, int CellRow )
	{
	if (Selected && !TheGrid.IsPrinting)	{
		// If in print mode, don't use selected colors
		if ((CellColm == TheGrid.CurPos.x) && (CellRow == TheGrid.CurPos.y))
    		g.setColor( TheGrid.CurColor );
    	else g.setColor( TheGrid.SelColor );
    	}
    
    else	{
		if (BackCol == null)
			g.setColor( TheGrid.getBackground() );
		else	{
    		g.setColor( BackCol );
    		}
    	}

	// Text is placed from the cell grid, not from Rx/Ry. With CellSize 20, column 3 starts at x
	// 60.
	int Srcx = CellColm * TheGrid.CellSize;
    	int Srcy = CellRow * TheGrid.CellSize;
	
	g.fillRect( Rx, Ry, Rw, Rh );
	
	if (ForeCol == null)
		g.setColor( TheGrid.FontColor );
	else g.setColor( ForeCol );

	if (Number != null)     {
		g.setFont( TheGrid.NumberFont );
		g.drawString( Number, Srcx + TheGrid.NumLSpace, Srcy + TheGrid.Numvspace );
		}
	
	if (Let != '?')     {
		g.setFont( TheGrid.LetterFont );
        // Centres the glyph: CellSize 20 and width 8 give an x offset of 1+6=7.
        g.drawString( String.valueOf(Let), Srcx + 1 + ((TheGrid.CellSize - g.getFontMetrics().charWidth(Let))/2),
			Srcy + TheGrid.Letvspace );
		}

	NeedsUpdate = false;
	}

// Returns TRUE if line needs to be drawn for this square
public boolean DrawLine()	{

	if (Let == ' ')
		return false;
	
	return true;
	}

/**
 * Reads a chain recursively, one call per square. A first byte of 0 ends it with LinkNextX -1.
 * Otherwise the bytes are 1-based: 3 then 0x85 links down to Squares[2][4].
 */
public void readLink( DataInputStream Strm, byte LinkDir )	
	throws IOException 
	{
	byte LinkDX = Strm.readByte();
	if (LinkDX != 0)	{
		byte Sqrbyte = Strm.readByte();
		boolean DownLink = ((Sqrbyte & 0x80) != 0);	// 0x80 is down Link flag
		// Mask out 0x80 flag from this
		byte LinkDY = (byte)(Sqrbyte & 0x7f);

		LinkNextX[ LinkDir ] = LinkDX;
		LinkNextY[ LinkDir ] = LinkDY;
		LinkNextD[ LinkDir ] = (byte)(DownLink ? 1 : 0);
		// Ask this square to read in its link
		TheGrid.Squares[LinkDX-1][LinkDY-1].readLink( Strm, (byte)(DownLink ? 1 : 0) );
		}
	else	{
		/* This link doesn't exist! */
		LinkNextX[ LinkDir ] = -1;
		}

	}

	
}
