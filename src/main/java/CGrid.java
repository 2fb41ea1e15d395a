/*
 * Keeps the crossword's squares in a Canvas: reads them from the puzzle stream, draws them, and
 * tracks a cursor square and a direction. Clicks and typed keys both end in setCurPos, which
 * highlights the word through the cursor and tells both clue lists which clue to select. App must
 * be set before readSquares, and readSquares must run before SetCellSize, whose CellSize painting
 * and clicks need.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;

public class CGrid extends Canvas	{

public square[][] Squares;	// Squares[column][row], 0-based
public boolean direc;		// true for down, false for across
public Point CurPos;		// Cursor column and row, null until a square is chosen
public boolean IsPrinting = false;
public Color CurColor = Color.yellow;
public Color SelColor = new Color( 160, 224, 255 );
public Color FontColor = Color.black;
public int CellSize;
public Font NumberFont;
public Font LetterFont;
public int NumLSpace, Numvspace, Letvspace;

Grid App;
ClueView Across;
ClueView Down;

/**
 * Layout: signed column and row count bytes, then row by row per square the shown letter, the
 * solution letter, a short string number (empty becomes null), and one more byte for the square.
 */
public void readSquares( DataInputStream In ) throws IOException
	{
	int Cols = In.readByte();
	int Rows = In.readByte();
	Squares = new square[ Cols ][ Rows ];

	for (int y = 0; y < Rows; y++)
		for (int x = 0; x < Cols; x++)	{
			char Let = (char)In.readUnsignedByte();
			char Sol = (char)In.readUnsignedByte();
			String Num = App.readShortString( In );
			Squares[x][y] = new square( Let, Num.length() == 0 ? null : Num, In.readByte(), this );
			Squares[x][y].SolLet = Sol;
			}
	}

/**
 * Fonts scale with the cell: Size 40 gives 12-point numbers and 20-point letters, and square (2,1)
 * gets Rx 81, Ry 41, width 39, one pixel inside its grid lines.
 */
public void SetCellSize( int Size )
	{
	CellSize = Size;
	NumberFont = new Font( "Dialog", Font.PLAIN, Size / 4 + 2 );
	LetterFont = new Font( "Dialog", Font.BOLD, Size / 2 );
	FontMetrics FM = getFontMetrics( NumberFont );
	NumLSpace = 2;
	Numvspace = FM.getAscent();
	Letvspace = Size - getFontMetrics( LetterFont ).getDescent() - 1;

	for (int x = 0; x < Squares.length; x++)
		for (int y = 0; y < Squares[x].length; y++)	{
			Squares[x][y].Rx = x * Size + 1;
			Squares[x][y].Ry = y * Size + 1;
			Squares[x][y].Rw = Size - 1;
			Squares[x][y].Rh = Size - 1;
			}
	}

public void paint( Graphics g )
	{
	for (int x = 0; x < Squares.length; x++)
		for (int y = 0; y < Squares[x].length; y++)	{
			g.setColor( Color.black );
			if (Squares[x][y].DrawLine())
				g.drawRect( x * CellSize, y * CellSize, CellSize, CellSize );
			if (Squares[x][y].Let == '#')
				g.fillRect( x * CellSize, y * CellSize, CellSize, CellSize );
			else if (Squares[x][y].isLet())
				Squares[x][y].Draw( g, x, y );
			}
	}

/**
 * Skips Canvas's clear-and-paint and draws only squares flagged NeedsUpdate, so a cursor move
 * redraws just the squares it touched.
 */
public void update( Graphics g )
	{
	for (int x = 0; x < Squares.length; x++)
		for (int y = 0; y < Squares[x].length; y++)
			if (Squares[x][y].NeedsUpdate)
				Squares[x][y].Draw( g, x, y );
	}

public void print( Graphics g )
	{
	// No selection colors on paper
	IsPrinting = true;
	paint( g );
	IsPrinting = false;
	}

boolean IsLet( int x, int y )
	{
	// Bounds come first, so neighbour tests past any edge give false instead of throwing.
	return x >= 0 && y >= 0 && x < Squares.length && y < Squares[x].length && Squares[x][y].isLet();
	}

// First square of the word through the cursor, along down or across
Point WordStart( boolean dn )
	{
	int dx = dn ? 0 : 1, dy = dn ? 1 : 0;
	int x = CurPos.x, y = CurPos.y;
	// Walks back while the previous square is a letter square: with letters at columns 1 to 4 of
	// row 2 and the cursor at (3,2) across, it stops at (1,2).
	while (IsLet( x - dx, y - dy ))	{
		x -= dx;
		y -= dy;
		}
	return new Point( x, y );
	}

public void setCurPos( int x, int y )
	{
	if (CurPos != null)
		Squares[CurPos.x][CurPos.y].NeedsUpdate = true;
	CurPos = new Point( x, y );
	Squares[x][y].NeedsUpdate = true;

	int dx = direc ? 0 : 1, dy = direc ? 1 : 0;
	// If neither neighbour in this direction is a letter square, there is no word this way;
	// exactly one of dx and dy is 1, so 1 minus each swaps them.
	if (!IsLet( x - dx, y - dy ) && !IsLet( x + dx, y + dy ))	{
		// No word this way: take the other direction
		direc = !direc;
		dx = 1 - dx;
		dy = 1 - dy;
		}

	for (int i = 0; i < Squares.length; i++)
		for (int j = 0; j < Squares[i].length; j++)
			Squares[i][j].SetSelected( false );
	Point p = WordStart( direc );
	for (x = p.x, y = p.y; IsLet( x, y ); x += dx, y += dy)
		Squares[x][y].SetSelected( true );
	repaint();

	// Each list gets the word start in its own direction, even the inactive one, so both follow
	// the cursor square.
	Across.DirecSelected = !direc;
	Across.selectClueForPos( WordStart( false ), false );
	Down.DirecSelected = direc;
	Down.selectClueForPos( WordStart( true ), true );
	}

public boolean mouseDown( Event evt, int x, int y )
	{
	// Pixels to cells by integer division: with CellSize 40, x 95 is column 2.
	x /= CellSize;
	y /= CellSize;
	if (IsLet( x, y ))	{
		requestFocus();
		if (CurPos != null && CurPos.x == x && CurPos.y == y)
			direc = !direc;
		setCurPos( x, y );
		}
	return true;
	}

public boolean keyDown( Event evt, int key )
	{
	// Other keys return false and stay unhandled; letters are uppercased, space and hyphen go to
	// SetLet as typed.
	if (CurPos == null || !(key == ' ' || key == '-' || (key < 256 && Character.isLetter( (char)key ))))
		return false;

	Squares[CurPos.x][CurPos.y].SetLet( Character.toUpperCase( (char)key ) );

	int dx = direc ? 0 : 1, dy = direc ? 1 : 0;
	int d = direc ? 1 : 0;
	Point p = WordStart( direc );
	square First = Squares[p.x][p.y];
	if (IsLet( CurPos.x + dx, CurPos.y + dy ))
		setCurPos( CurPos.x + dx, CurPos.y + dy );
	else if (First.LinkNextX[d] > 0)	{
		// Last square of a linked word: go on in its next part
		direc = First.LinkNextD[d] == 1;
		// Link coordinates are one-based with 0 meaning none, hence the test above and the -1;
		// they sit on the word's first square, taken before the cursor moved, and LinkNextD 1
		// means down. With no next square and no link, the cursor stays.
		setCurPos( First.LinkNextX[d] - 1, First.LinkNextY[d] - 1 );
		}

	CheckSolved();
	return true;
	}

/**
 * A letter square still holding '?' ends the check with no message; otherwise every letter square
 * is compared with its solution.
 */
void CheckSolved()
	{
	boolean Right = true;
	for (int x = 0; x < Squares.length; x++)
		for (int y = 0; y < Squares[x].length; y++)
			if (Squares[x][y].isLet())	{
				if (Squares[x][y].Let == '?')
					return;
				if (Squares[x][y].Let != Squares[x][y].SolLet)
					Right = false;
				}

	if (Right)
		App.showMsg( "Congratulations!\r\nYou have solved the puzzle." );
	else App.showMsg( "The grid is full,\r\nbut some letters are wrong." );
	}
}
