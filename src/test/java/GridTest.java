import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

public class GridTest {
	AppletViewer V;
	Grid App;
	CGrid G;

	void Start( File page ) throws Exception {
		V = new AppletViewer( page );
		App = (Grid)V.App;
		G = App.TheGrid;
	}

	@After public void Close() throws Exception {
		EventQueue.invokeAndWait( () -> { for (Window w : Window.getWindows()) w.dispose(); } );
	}

	void Press( Component c, int x, int y ) throws Exception {
		EventQueue.invokeAndWait( () -> c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false ) ) );
	}

	void Click( int col, int row ) throws Exception {
		Press( G, col * G.CellSize + 3, row * G.CellSize + 3 );
	}

	// invokeLater: the key that fills the grid opens a modal MsgBox
	void Type( String s ) throws Exception {
		for (char c : s.toCharArray())
			EventQueue.invokeLater( () -> G.dispatchEvent( new KeyEvent( G, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar( c ), c ) ) );
		EventQueue.invokeAndWait( () -> {} );
	}

	void Word( int x, int y, boolean down, String s ) throws Exception {
		EventQueue.invokeAndWait( () -> { G.direc = down; G.setCurPos( x, y ); } );
		Type( s );
	}

	// Returns the text of the shown MsgBox, closed with its OK button
	String Msg() throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep( 50 ))
			for (Window w : Window.getWindows())
				if (w instanceof MsgBox && w.isShowing()) {
					MsgBox m = (MsgBox)w;
					String t = "";
					for (Component c : m.getComponents())
						if (c instanceof Label)
							t += ((Label)c).getText() + "\n";
					EventQueue.invokeLater( () -> m.okButton.dispatchEvent( new ActionEvent( m.okButton, ActionEvent.ACTION_PERFORMED, "OK" ) ) );
					while (m.isShowing())
						Thread.sleep( 20 );
					return t;
				}
		fail( "no MsgBox" );
		return null;
	}

	@Test public void loadsSample() throws Exception {
		Start( new File( "web/crossword.html" ) );
		assertEquals( 5, G.Squares.length );
		assertEquals( "3", G.Squares[4][0].Number );
		assertNull( G.Squares[1][0].Number );
		assertEquals( '#', G.Squares[1][1].Let );
		assertTrue( G.Squares[2][2].HintLet );
		assertEquals( 'O', G.Squares[2][2].Let );
		assertEquals( 'K', G.Squares[4][0].SolLet );
		assertEquals( new Point( 1, 5 ), new Point( G.Squares[0][0].LinkNextX[0], G.Squares[0][0].LinkNextY[0] ) );
		assertEquals( "Down", App.Down.Heading );
		assertEquals( "2.", App.Down.Numbers[1] );
		assertEquals( "See \u00021 Across\u0001", App.Across.Clues[2] );
		assertTrue( App.Across.ClueOffsets[0] > App.Across.ClueTopOffsets[0] );	// wraps
		assertTrue( App.Down.ClueOffsets[2] >= App.Down.H );	// scroll arrows
		assertTrue( G.isShowing() && App.Down.isShowing() );
	}

	@Test public void damagedFileShowsMsgBox() throws Exception {
		File dir = Files.createTempDirectory( "grid" ).toFile();
		File page = new File( dir, "p.html" );
		Files.writeString( page.toPath(), "<applet code=Grid width=300 height=200><param name=DATA value=p.dat></applet>" );
		String[] Want = { "Invalid clue count: -1", "Invalid clue position: 9,1", "EOFException" };
		for (int n = 0; n < 3; n++) {
			DataOutputStream o = new DataOutputStream( new FileOutputStream( new File( dir, "p.dat" ) ) );
			o.write( new byte[] { 1, 1, '?', 'A', 0, 0 } );
			if (n < 2) {
				o.writeByte( 0 );
				o.writeInt( n == 0 ? -1 : 1 );
				o.write( new byte[] { (byte)0x89, 1, 0 } );
			}
			o.close();
			Thread t = new Thread( () -> { try { Start( page ); } catch (Exception e) { throw new RuntimeException( e ); } } );
			t.start();
			assertTrue( Msg().contains( Want[n] ) );
			t.join();
			assertEquals( 1, App.getComponentCount() );	// only the link label
			Close();
		}
	}

	@Test public void typingFillsAdvancesAndFollowsLink() throws Exception {
		Start( new File( "web/crossword.html" ) );
		Click( 0, 0 );
		Type( "blank" );
		assertEquals( 'K', G.Squares[4][0].Let );
		assertEquals( new Point( 0, 4 ), G.CurPos );
		assertFalse( G.direc );
		Type( "s-" );
		assertEquals( 'S', G.Squares[0][4].Let );
		assertEquals( '?', G.Squares[1][4].Let );
		Type( "tare" );
		assertEquals( new Point( 4, 4 ), G.CurPos );	// no link: stays
		assertEquals( 'E', G.Squares[4][4].Let );
	}

	@Test public void squareClickSelectsWordAndClues() throws Exception {
		Start( new File( "web/crossword.html" ) );
		Click( 2, 2 );
		assertFalse( G.direc );
		assertTrue( G.Squares[0][2].Selected && !G.Squares[2][0].Selected );
		assertEquals( 1, App.Across.SelectedClue );
		assertTrue( App.Across.DirecSelected );
		assertEquals( 1, App.Down.SelectedClue );
		assertFalse( App.Down.DirecSelected );
		Click( 2, 2 );
		assertTrue( G.direc && G.Squares[2][0].Selected && !G.Squares[0][2].Selected );
		assertTrue( App.Down.DirecSelected );
		Click( 1, 2 );	// no down word here
		assertFalse( G.direc );
		assertEquals( -1, App.Down.SelectedClue );
	}

	@Test public void clueClickMovesCursor() throws Exception {
		Start( new File( "web/crossword.html" ) );
		while (App.Down.BottomCompleteClue < 1)	// painted
			Thread.sleep( 20 );
		Press( App.Down, 30, App.Down.ClueTopOffsets[1] + 3 );
		assertEquals( new Point( 2, 0 ), G.CurPos );
		assertTrue( G.direc );
		assertEquals( 1, App.Down.SelectedClue );
		Press( App.Down, 30, App.Down.ClueTopOffsets[2] + 3 );	// runs past the bottom
		assertEquals( 2, App.Down.SelectedClue );
		assertEquals( 0, App.Down.TopClue );	// a clicked list does not scroll
		Press( App.Down, 30, App.Down.ClueTopOffsets[2] + 3 );	// again: no change
		Press( App.Down, App.Down.W + 5, App.Down.H - 3 );
		Click( 0, 0 );
		assertEquals( 0, App.Down.TopClue );	// the grid's choice is scrolled into view
	}

	@Test public void scrollArrowsPage() throws Exception {
		Start( new File( "web/crossword.html" ) );
		Press( App.Down, App.Down.W + 5, App.Down.H - 3 );
		assertTrue( App.Down.TopClue > 0 );
		Press( App.Down, App.Down.W + 5, 3 );
		assertEquals( 0, App.Down.TopClue );
	}

	@Test public void printHasNoSelectionColours() throws Exception {
		Start( new File( "web/crossword.html" ) );
		Click( 0, 0 );
		File png = new File( "web/crossword.png" );
		png.delete();
		EventQueue.invokeAndWait( () -> V.PrintItem.dispatchEvent( new ActionEvent( V.PrintItem, ActionEvent.ACTION_PERFORMED, "Print" ) ) );
		BufferedImage img = ImageIO.read( png );
		png.delete();
		int black = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) {
				int c = img.getRGB( x, y );
				assertNotEquals( G.CurColor.getRGB(), c );
				assertNotEquals( G.SelColor.getRGB(), c );
				assertNotEquals( Color.red.getRGB(), c );
				if (c == Color.black.getRGB())
					black++;
			}
		assertTrue( black > 1000 );	// grid and clues are there
	}

	@Test public void fullGridIsChecked() throws Exception {
		Start( new File( "web/crossword.html" ) );
		Word( 0, 0, false, "blankstare" );
		Word( 0, 0, true, "beads" );
		Word( 2, 0, true, "agora" );
		Word( 4, 0, true, "knav" );
		Word( 0, 2, false, "arom" );
		assertTrue( Msg().contains( "Congratulations!" ) );
		Word( 3, 2, false, "x" );
		assertTrue( Msg().contains( "some letters are wrong" ) );
	}

	@Test public void linkLabelOpensSite() throws Exception {
		Start( new File( "web/crossword.html" ) );
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buf ) );
		try {
			Press( App.Link, 5, 5 );
		} finally {
			System.setOut( out );
		}
		assertEquals( "showDocument http://www.puzzle-site.example/ _blank", buf.toString().trim() );
	}
}
