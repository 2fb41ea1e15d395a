/*
 * An AWT canvas that reads crossword clues from a stream, wraps them into lines with inline font
 * changes, and paints a scrollable, selectable list. readClues must run first: it fills Clues,
 * Numbers and the start arrays and marks link squares on TheGrid. getCluePositions then computes
 * fonts, metrics and each clue's top and bottom Y offsets, and the paint, selection and mouse code
 * all index those arrays. Scroll state is TopClue and TopOffset; each paintClues pass refreshes
 * BottomCompleteClue and BottomAllClue, which mouseDown reads to page down. selectClueForPos maps
 * a grid position to a clue, while a click on a clue moves TheGrid's cursor.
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

public class ClueView extends Canvas {
    boolean IsPrinting = false;
    Grid App;
    public int NumClues;
    public String[] Clues;
    public String[] Numbers;
    public String Heading;
    public int ScrollbarWidth = 15;
    public int ClueIndent = 2;
    int W; //Width of the clue window
    int H; //Height of the clue window
    int[] ClueOffsets;	// Y offset (from top of clue window)
    //at which the indicated clue ends
    int[] ClueTopOffsets;	// Y offset (from top of clue window)
    //at which the indicated clue begins
    FontMetrics[] FMs;
    int ClueFontHeight;
    int FontDescent;
    int TopClue; //int top clue
    CGrid TheGrid;
    /**
     * Layout Y of TopClue's top edge; subtracted from every layout offset when drawing, so
     * TopClue's top lands at Y 0.
     */
    int TopOffset;
    /**
     * -1 means no clue is selected.
     */
    int SelectedClue = -1;
    public Color SelColor;
    int BottomCompleteClue;
    int BottomAllClue; //int last clue for which start and end are visible
    /**
     * Start coordinates are stored 1-based as read; a ClueStartsDirec value of 1 means the stream
     * set the direction bit.
     */
    byte[] ClueStartsX;
    byte[] ClueStartsY;
    byte[] ClueStartsDirec;
    /**
     * While true, selectClue does not auto-scroll; mouseDown sets it around TheGrid.setCurPos, and
     * selectClue also clears it after redrawing.
     */
    boolean MouseSelected = false;
    boolean OldDirecSelected;
    public boolean DirecSelected;
    public boolean RightAlign;
    public int NumOffset;
    public boolean NumBold;
    public boolean LongNums;
    public boolean Period;
    FontMetrics FM;
    FontMetrics FMNumbers;
    Font NumberFont;
    int[][] widths;

    public void selectClueForPos(Point p, boolean direc)
    {
	int i = 0;

	// Stored starts are 1-based, so grid point (0,0) matches a clue stored at X 1, Y 1.
	int x = p.x+1;
	int y = p.y+1;
	
	while( i < NumClues )
	{
	    if( ClueStartsX[i] == x && ClueStartsY[i] == y && direc == (ClueStartsDirec[i] == 1))
	    {
		selectClue( i );
		return;
	    }

	    i++;
	}
	// No clue starts at this square in this direction, so the selection is cleared.
	selectClue( -1 );
    }

    public void readClues( DataInputStream DataIn ) throws IOException
    {
	Heading = App.readShortString( DataIn );
	NumClues = DataIn.readInt();
	// Checked before allocating, since a negative array size would throw
	// NegativeArraySizeException instead of an IOException.
	if( NumClues < 0 )
	    throw new IOException( "Invalid clue count: " + NumClues );
	Clues = new String[ NumClues ];
	Numbers = new String[ NumClues ];
	ClueStartsX = new byte[ NumClues ];
	ClueStartsY = new byte[ NumClues ];
	ClueStartsDirec = new byte[ NumClues ];
	int ClueNum=0;
	
	while( ClueNum < NumClues )
	{
	    //Store clue starts
	    byte ClueX = DataIn.readByte();
	    byte ClueY = DataIn.readByte();
	    
	    // The Y byte's high bit carries the direction; masking it off leaves a coordinate of 0 to
	    // 127.
	    if( (ClueY & 0x80) != 0 )
	    {
		ClueStartsDirec[ ClueNum ] = 1;
		ClueY &= 0x7f;
	    }

	    // A high bit on X means a link record follows for this square, and it must be consumed
	    // here, before the number and clue text, to keep the stream aligned; the position is
	    // bounds-checked first because it indexes TheGrid.Squares.
	    if( (ClueX & 0x80) != 0 )
	    {
		ClueX &= 0x7f;

		if( ClueX < 1 || ClueX > TheGrid.Squares.length
		    || ClueY < 1 || ClueY > TheGrid.Squares[ ClueX-1 ].length )
		    throw new IOException( "Invalid clue position: " + ClueX + "," + ClueY );

		TheGrid.Squares[ ClueX-1 ][ ClueY-1 ].StartLink = true;
		TheGrid.Squares[ ClueX-1 ][ ClueY-1 ].readLink( DataIn, ClueStartsDirec[ ClueNum] );
	    }
	
	    ClueStartsX[ ClueNum ] = ClueX;
	    ClueStartsY[ ClueNum ] = ClueY;
		    
	    Numbers[ ClueNum ] = App.readShortString( DataIn );
	    // Period must already be set when readClues runs, since the period is baked into the
	    // stored number.
	    if( Period )
		Numbers[ ClueNum ] += ".";
	    Clues[ ClueNum ] = App.readLongShortString( DataIn );

	    ClueNum++;
	}
    }

    /**
     * Draws six-row triangles at the top and bottom of the strip right of W, row i spanning 2i-1
     * pixels around the centre, plus two bars split at H/2, the same split mouseDown uses to
     * choose scrolling up or down.
     */
    void drawScrollBar(Graphics g)
    {
	int i;

	if (this.getBackground()==Color.black)
	    {
		g.setColor(Color.yellow);
	    }
	else
	    {
		g.setColor(Color.black);
	    }
	for( i = 1; i <= 6; i++ )
	    g.drawLine( W + ScrollbarWidth/2 - i + 1, i, W + ScrollbarWidth/2 - i + 1 + (i-1)*2, i );
	
	for( i = 1; i <= 6; i++ )
	    g.drawLine( W + ScrollbarWidth/2 - i + 1, H - i-1, W + ScrollbarWidth/2 - i + 1 + (i-1)*2, H - i-1 );
	
	if (this.getBackground()==Color.lightGray)
	    {
		g.setColor(Color.white);
	    }
	else
	    {
		g.setColor(Color.lightGray);
	    }
	g.fillRect( W + ScrollbarWidth/2 + 1 - 6, 7, 11, H/2 - 7 - 2 );
	g.fillRect( W + ScrollbarWidth/2 + 1 - 6, H/2 + 2, 11, H - 7 - H/2 - 2 );
    }

    public ClueView()
    {
	super();
    }

    /**
     * Needs a Graphics only for font metrics; its wrapping loop must match drawClue's, or stored
     * heights will disagree with what is drawn.
     */
    public void getCluePositions(Graphics g)
    {
	int i;
	int clueLen;
	char[] ClueChars;
	int x;
	int CurrentFont = 0;

	ClueOffsets = new int[ NumClues ];
	ClueTopOffsets = new int[ NumClues ];

	if (this.NumBold)
	    {
		NumberFont = new Font(App.ClueFont.getName(), 
				      Font.BOLD,
				      App.ClueFont.getSize());
	    }
	else
	    {
		NumberFont = App.ClueFont;
	    }

	g.setFont( NumberFont );

	FMNumbers = g.getFontMetrics();
	ClueFonts = new Font[4];
        widths = new int[4][]; 	       
	FMs = new FontMetrics[ 4 ];

	// Style index i is Font.PLAIN, BOLD, ITALIC or BOLD|ITALIC for 0 to 3, so clue characters 1 to
	// 4 select style char-1.
	for( i = 3; i >= 0; --i )
	{
	    ClueFonts[i] = new Font( App.ClueFont.getName(), i, App.ClueFont.getSize() );
	    g.setFont( ClueFonts[i] );
	    FMs[i] = g.getFontMetrics();
	    widths[i] = FMs[i].getWidths();
	}

	ClueFontHeight = FMs[ 0 ].getHeight();
	FontDescent =  FMs[ 0 ].getDescent();
	TopClue = 0;

	TopOffset = 0;

	// W excludes the scroll bar; H is the last usable pixel row.
	W = size().width - ScrollbarWidth;
	H = size().height - 1;

	int y = ClueFontHeight;
	if (this.RightAlign)
	    {
		String tstr;
		if (LongNums)
		    {
			tstr = "999";
		    }
		else
		    {
			tstr = "99";
		    }
		if (this.Period) tstr=tstr+".";
		// Width of the widest number plus a space; numbers are right-aligned within it and
		// continuation lines indent to it.
		NumOffset = FMNumbers.stringWidth(tstr)+widths[0][' '];
	    }
	int maxLen = 0;
	for( int ClueNum=0; ClueNum < NumClues; ClueNum++ )
	    {
		String thisClue = Clues[ClueNum];
		CurrentFont = 0;
		ClueTopOffsets[ ClueNum ] = y-ClueFontHeight;

		int xoffset = FMNumbers.stringWidth(Numbers[ClueNum])+widths[0][' '];
		
		if (this.RightAlign)
		    {
			if (xoffset<NumOffset)
			    {
				xoffset = NumOffset;
			    }
		    }
		
		clueLen = thisClue.length();
		while( clueLen>0 )
		{
		    x = ClueIndent+xoffset;

		    clueLen = thisClue.length();

		    if (clueLen>maxLen)
			maxLen = clueLen;
		    ClueChars = new char[ clueLen ];

		    thisClue.getChars(0, clueLen, ClueChars, 0 );
		    
		    // Font-switch characters below 5 take no width; the loop stops once x reaches W,
		    // leaving i one past the last measured character.
		    for( i = 0; i < clueLen && x < W; ++i )
			{
			    if (ClueChars[i]<5)
				{
				    CurrentFont = ClueChars[i]-1;
				}
			    else
				{x += FMs[CurrentFont].charWidth( ClueChars[ i ] );}
			}

		    int firstScr = i;
		    
		    // Example: with W 100 and the remaining text measuring 80, i equals clueLen and
		    // clueLen becomes 0, ending the wrap loop.
		    if( i == clueLen && x <= W ) //The rest of the clue fits on this line
			{
			    i -= 1;
			    clueLen = 0;
			}
		    else
			{
			    //Move back to previous space

			    i -= 1;
			    // The space or hyphen found stays on the current line; the remainder starts after
			    // it.
			    while( i > 0 && ClueChars[ i ] != ' ' && ClueChars[i] != '-' )
				i--;

			    //No break found: split the word before the last character that was measured
			    if( i == 0 )
				i = firstScr - 2;
			    clueLen -= i + 1;
			    thisClue = thisClue.substring(i+1);
			}

		    // After the last line, y minus one font height is the clue's bottom, so a one-line
		    // clue with top 0 ends at ClueFontHeight.
		    y += ClueFontHeight;
		    xoffset = 0;
		    if (this.RightAlign)
			{
			    xoffset = NumOffset;				
			}
		}
		ClueOffsets[ ClueNum ] = y - ClueFontHeight;
		y += 2;	//2 pixels between clues
	    }
	// Sized to the longest clue so drawClue can reuse one buffer for every line.
	CharBuf = new char[maxLen];
    }

    char[] CharBuf;

    Font[] ClueFonts;
    /**
     * Clears the clue's band and redraws it with the same wrapping as getCluePositions; the
     * selected clue uses SelColor and is boxed when DirecSelected, unless printing.
     */
    public void drawClue( Graphics g, int ClueNum )
    {
	int CurrentFont = 0;
	int x = 0;
	int i=0;
	int newClueLen;
	char[] ClueChars;
	// Bottom of the clue's first line in view coordinates.
	int y = ClueTopOffsets[ClueNum] - TopOffset + ClueFontHeight;
	String thisClue = Clues[ClueNum];

	g.setColor(getBackground());
	g.fillRect( 0, y - ClueFontHeight, W + 1, ClueOffsets[ClueNum] - ClueTopOffsets[ClueNum] + 2);

	if( ClueNum != SelectedClue || IsPrinting )
		{
		    g.setColor( Color.black );
		}
	    else
		{
		    g.setColor(SelColor);
		    if( DirecSelected )
			{g.drawRect( 0, y - ClueFontHeight, W, ClueOffsets[ClueNum] - ClueTopOffsets[ClueNum] );}
		}

	
	int xoffset = FMNumbers.stringWidth(Numbers[ClueNum])+widths[0][' '];
	g.setFont(NumberFont);
	
	if (this.RightAlign)
	    {
		if (xoffset<NumOffset)
		    {
			// Right alignment pads the number on the left by the gap up to NumOffset.
			g.drawString( Numbers[ ClueNum ], ClueIndent + NumOffset-xoffset, y - FontDescent );
			xoffset = NumOffset;
		    }
		else
		    {
			g.drawString( Numbers[ ClueNum ], ClueIndent, y - FontDescent );
		    }
	    }
	else
	    {
		g.drawString( Numbers[ ClueNum ], ClueIndent, y - FontDescent );		
	    }

	g.setFont(ClueFonts[0]);
	
	// Once any font escape has been seen it stays true, so every later line of this clue takes the
	// piecewise path.
	boolean linebreak = false;
	while( thisClue.length() > 0 )
	{
	    x = ClueIndent+xoffset;
	    
	    newClueLen = thisClue.length();
	    
	    thisClue.getChars(0, newClueLen, CharBuf, 0 );
	    ClueChars = CharBuf;
	    
	    for( i = 0; i < newClueLen && x < W; ++i )
		{
		    if (ClueChars[i]<5)
			{
			    linebreak = true;
			    CurrentFont = ClueChars[i]-1;
			}
		    else
			{x += FMs[CurrentFont].charWidth( ClueChars[ i ] );}
		}
	    
	    int firstScr = i;
	    
	    if( i == newClueLen && x <= W ) //The rest of the clue fits on this line
		{
		    i -= 1;
		}
	    else
		{
		    //Move back to previous space
		    
		    i -= 1;
		    while( i > 0 && ClueChars[ i ] != ' ' && ClueChars[i] != '-' )
			i--;
		    
		    if( i == 0 )
			i = firstScr - 2;
		    //zzzzz Should also check for case where we
		    //have a long word. It should then be
		    //Hypenated
		}
	    
	    if (linebreak)
		{
		    //Draw the line piece by piece, switching fonts at each escape character
		    int displen = 0;
		    int curPos = 0;
		    int lengthonscreen = 0;
		    CurrentFont = 0;
		    // Splits the line at font escapes, drawing each run in the current font at the width
		    // measured so far.
		    for (int z=0; z<=i; z++)
			{
			    if (ClueChars[z]<5)
				{		    
				    if (z!=curPos)
					{
					    // Lines past H get an ellipsis instead of their text.
					    if (y<=H) g.drawString( thisClue.substring(curPos,z), lengthonscreen+ClueIndent+xoffset, y - FontDescent );
					    else g.drawString( "...", lengthonscreen+ClueIndent+xoffset, y - ClueFontHeight - FontDescent);
					}
				    CurrentFont = ClueChars[z]-1;
				    g.setFont(ClueFonts[CurrentFont]);
				    curPos = z+1;
				    lengthonscreen = displen;
				}
			    else
				{displen += FMs[CurrentFont].charWidth(ClueChars[z]);}
			}
		    if (curPos<=i)
			{
			    if (y<=H) g.drawString( thisClue.substring(curPos,i+1), lengthonscreen+ClueIndent+xoffset, y - FontDescent );
			    else g.drawString( "...", lengthonscreen+ClueIndent+xoffset, y - ClueFontHeight + FontDescent );
			}
		}
	    else
		{
		    if( y <= H )
			g.drawString( thisClue.substring(0,i+1), ClueIndent+xoffset, y - FontDescent );		
		    else
			g.drawString( "...", ClueIndent+xoffset, y - ClueFontHeight + FontDescent );
		}
	    // Stops once the last drawn character was the last of the remaining text.
	    if (i+1==newClueLen) break;
	    y += ClueFontHeight;
	    xoffset = 0;
	    if (this.RightAlign)
		{
		    xoffset = NumOffset;				
		}

	    thisClue = thisClue.substring(i+1);
	}
    }

    /**
     * IsPrinting makes drawClue draw every clue in black; finally resets it even if paint throws.
     */
    public void print(Graphics g)
    {
	IsPrinting = true;
	try {
	    paint(g);
	}
	finally {
	    IsPrinting = false;
	}
    }

    /**
     * Draws from TopClue while each clue's first line fits above H, recording the last drawn clue
     * and the last wholly visible one, then clears below; requires NumClues above zero because
     * TopClue is used as an index.
     */
    void paintClues(Graphics g)
    {
	g.setFont( App.ClueFont );
	int ClueNum;

	BottomCompleteClue = TopClue;
	BottomAllClue = TopClue;
	                   
	TopOffset = ClueTopOffsets[ TopClue ];

	for( ClueNum = TopClue; ClueNum < NumClues &&		 
		 Math.min( ClueOffsets[ClueNum], ClueTopOffsets[ClueNum] + ClueFontHeight + FontDescent) - TopOffset <= H; ClueNum++ )
	    {
		BottomCompleteClue = ClueNum;

		if( ClueOffsets[ ClueNum ] - TopOffset < H )
		    BottomAllClue = ClueNum;

		drawClue( g, ClueNum );
	    }
		    	    
	g.setColor(this.getBackground());
	g.fillRect( 0, ClueOffsets[ BottomCompleteClue ]+2 - TopOffset, W + 1, H - ClueOffsets[ BottomCompleteClue ] + TopOffset );
    }

    public void paint( Graphics g )
    {
	paintClues( g );
		    
	// The scroll bar appears only when the last clue's bottom reaches H.
	if( ClueOffsets[ NumClues-1 ] >= H )
	    drawScrollBar(g);		    
    }

    public void update(Graphics g)
    {
	// Skips Canvas.update's background clear; paintClues fills the backgrounds itself.
	paint(g);
    }

    void selectClue( int ClueNum )
    {
	if( ClueNum == SelectedClue && DirecSelected == OldDirecSelected )
	    return;
	
	int OldCluePainted = SelectedClue;
	
	OldDirecSelected = DirecSelected;
	SelectedClue = ClueNum;
	
	if( !MouseSelected && ClueNum != -1 && (ClueOffsets[ ClueNum ] - TopOffset > H || ClueTopOffsets[ ClueNum ] < TopOffset ) )
	    {
		//ClueNum is not on screen. Scroll so that it is in the middle.
		int ClueOffset;

		TopClue = ClueNum;

		// Half the free height left around the clue; with H 200 and a 40-pixel clue, earlier clues
		// are added while less than 80 pixels lie above it, centring it.
		ClueOffset = (H - ClueOffsets[ ClueNum ] + ClueTopOffsets[ClueNum])/2;

		while( TopClue > 0 && ClueTopOffsets[ClueNum] - ClueTopOffsets[ TopClue-1 ] < ClueOffset )
		    TopClue--;
		
		// Pulls TopClue back further so the last page is full rather than leaving space below the
		// final clue.
		while( TopClue > 0 && ClueOffsets[ NumClues-1 ] - ClueTopOffsets[ TopClue-1 ] < H )
		    TopClue--;

		Graphics g = getGraphics();
		paintClues( g );
		g.dispose();
		return;
	    }
	// On screen, only the old and new clues are redrawn.
	Graphics g = getGraphics();
	
	if( OldCluePainted != -1 )
	    drawClue( g, OldCluePainted );
	
	if( SelectedClue != -1 )
	    drawClue( g, SelectedClue );
	g.dispose();
	
	MouseSelected = false;
    }

    public boolean mouseDown( Event evt, int x, int y)
    {
	int ClueNum;
	int i;

	if( x > W )
	    {
		//Click on scroll bar
		if( y > H/2 )
		    {
			//Scroll down and find screenful
			TopClue = BottomAllClue + 1;
			
			while( TopClue > 0 && ClueOffsets[NumClues-1] - ClueTopOffsets[TopClue-1] < H )
			    TopClue--;
			Graphics g = getGraphics();
			paintClues( g );
			g.dispose();
		    }
		else if( TopClue-1 >= 0 )
		    {
			//Scroll up and find screenful
			TopClue--;

			// Steps back while earlier clues still fit above the new TopClue's bottom.
			i = TopClue;
			while( i > 0 && ClueOffsets[ TopClue ] - ClueTopOffsets[ i-1 ] < H )
			    i--;

			TopClue = i;
			Graphics g = getGraphics();
			paintClues( g );
			g.dispose();
		    }
	    }
	else
	    if( x > ClueIndent )
		{
		    // Finds the first visible clue whose bottom is at or below the click, capped at
		    // BottomCompleteClue; the check below ignores clicks past it.
		    for( ClueNum = TopClue; ClueOffsets[ClueNum] < y + TopOffset && ClueNum < BottomCompleteClue; ClueNum++ ) ;
		    
		    if( ClueOffsets[ClueNum] >= y + TopOffset )
			{
			    MouseSelected = true;
			    TheGrid.direc = ClueStartsDirec[ClueNum]==1;
			    // Start coordinates are converted back to the grid's 0-based positions.
			    TheGrid.setCurPos( ClueStartsX[ ClueNum ]-1, ClueStartsY[ ClueNum ]-1 );
			    MouseSelected = false;
			}
		}
	
	// Focus returns to the grid so keyboard input continues there.
	TheGrid.requestFocus();

	return true;
    }
}
