/*
 * JUnit 5 tests drive a comp1 applet on the AWT event thread. Setup shows it in a frame with proxy
 * stub and context objects. Each test then sends synthetic button, checkbox and mouse events, or
 * calls methods directly. It checks the applet's fields and the pixels it paints into an
 * off-screen image. Teardown stops the applet before the frame is disposed.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Plays javaws' part: a shown 600x400 frame, a stub whose code base holds the two GIFs, then init and start.
class comp1Test {

 Frame f = new Frame();
 comp1 a = new comp1();

 @BeforeEach
 void lance() throws Exception {
  // Resolving "." against the GIF's URL gives its directory, which the stub returns for any method
  // whose name ends in "Base".
  URL base = new URL (getClass().getResource ("curs14.gif"), ".");
  // Only getImage is answered, through the default toolkit; every other context method returns
  // null.
  AppletContext ctx = (AppletContext) Proxy.newProxyInstance (null, new Class<?>[] {AppletContext.class},
   (p, m, arg) -> m.getName().equals ("getImage") ? Toolkit.getDefaultToolkit().getImage ((URL) arg [0]) : null);
  a.setStub ((AppletStub) Proxy.newProxyInstance (null, new Class<?>[] {AppletStub.class},
   (p, m, arg) -> m.getName().equals ("getAppletContext") ? ctx : m.getName().endsWith ("Base") ? base : null));
  // With no layout manager the frame keeps the applet at the 600x400 size set just below.
  f.setLayout (null);
  a.setSize (600, 400);
  f.add (a);
  f.setSize (600, 400);
  f.setVisible (true);
  // The applet is initialised and started on the event thread, so the later events find its
  // components and animation thread in place.
  edt (() -> { a.init(); a.start(); });
 }

 @AfterEach
 void arrete() throws Exception {
  edt (a::stop);
  f.dispose();
 }

 /**
  * invokeAndWait blocks until r has run, so the assertions that follow see its effects.
  */
 void edt (Runnable r) throws Exception {
  EventQueue.invokeAndWait (r);
 }

 void envoi (Component c, AWTEvent e) throws Exception {
  edt (() -> c.dispatchEvent (e));
 }

 void bouton (Component b) throws Exception {
  envoi (b, new ActionEvent (b, ActionEvent.ACTION_PERFORMED, ""));
 }

 void coche (Checkbox k) throws Exception {
  envoi (k, new ItemEvent (k, ItemEvent.ITEM_STATE_CHANGED, k, ItemEvent.SELECTED));
 }

 void souris (int id, int x, int y) throws Exception {
  // A left-button press or drag with click count 1, at (x, y) in the applet's own coordinates.
  envoi (a, new MouseEvent (a, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
 }

 /**
  * Every press and drag stays on row y = 262, where the slider tests act.
  */
 void glisse (int x0, int... xs) throws Exception {
  souris (MouseEvent.MOUSE_PRESSED, x0, 262);
  for (int x : xs) souris (MouseEvent.MOUSE_DRAGGED, x, 262);
 }

 Color[] image (int[][] pts) throws Exception {
  BufferedImage b = new BufferedImage (600, 400, BufferedImage.TYPE_INT_RGB);
  // update paints one whole frame into the buffer on the event thread before any pixel is read.
  edt (() -> a.update (b.getGraphics()));
  return Arrays.stream (pts).map (q -> new Color (b.getRGB (q [0], q [1]))).toArray (Color[]::new);
 }

 int indApres() throws Exception {
  // The 300 ms pause lets the animation thread advance ind if it is running. Callers read a.ind as
  // the earlier argument, before this sleep.
  Thread.sleep (300);
  return a.ind;
 }

 @Test
 void demarrage() throws Exception {
  assertEquals (List.of (a.chx0, a.chx, a.choixK0, a.choixK1), List.of (a.getComponents()));
  assertNotEquals (a.ind, indApres());
  Color[] c = image (new int[][] {{270, 30}, {550, 30}, {a.Xo - 65, a.Yo - a.Vref}});
  assertArrayEquals (new Color[] {a.ecrCol, a.ecrCol, a.marr}, c);
 }

 @Test
 void autrePresentation() throws Exception {
  bouton (a.chx0);
  assertFalse (a.ch0);
  assertEquals (Color.orange, image (new int[][] {{a.Xo + 124, a.Yo - a.Vsat}}) [0]);
  assertNotEquals (a.ind, indApres());
  bouton (a.chx0);
  assertTrue (a.ch0);
 }

 @Test
 void pauseAnimation() throws Exception {
  bouton (a.chx);
  assertFalse (a.anim);
  int ind = indApres();
  assertEquals (ind, indApres());
  bouton (a.chx);
  assertNotEquals (ind, indApres());
 }

 @Test
 void clicEcran() throws Exception {
  souris (MouseEvent.MOUSE_PRESSED, 300, 100);
  assertFalse (a.anim);
  souris (MouseEvent.MOUSE_PRESSED, 300, 100);
  assertTrue (a.anim);
 }

 @Test
 void nonInverseur() throws Exception {
  edt (a::calculs);
  double[] y = a.y.clone();
  coche (a.choixK1);
  assertEquals (-1, a.inv);
  edt (a::calculs);
  // Only samples that were +Vsat before the switch are checked, and each must now be -Vsat.
  for (int i = 0; i <= a.per; i++) if (y [i] == a.Vsat) assertEquals (-a.Vsat, a.y [i]);
  coche (a.choixK0);
  assertEquals (1, a.inv);
 }

 @Test
 void curseurAmplitude() throws Exception {
  glisse (35 + 80, 35 + 120);
  assertEquals (75, a.Vm);
  // Dragging past the left edge leaves Vm at 10, and dragging past the right edge below leaves it
  // at 100.
  glisse (35 + 120, 0);
  assertEquals (10, a.Vm);
  glisse (35 + 16, 600);
  assertEquals (100, a.Vm);
 }

 @Test
 void curseurVref() throws Exception {
  glisse (220 + 99, 220 + 40);
  assertEquals (-54, a.Vref);
  assertEquals (a.marr, image (new int[][] {{a.Xo - 65, a.Yo + 54}}) [0]);
  glisse (220 + 40, 0);
  assertEquals (-107, a.Vref);
  glisse (220, 600);
  assertEquals (106, a.Vref);
 }

 @Test
 void arretEtReprise() throws Exception {
  Thread t = a.thr;
  edt (a::stop);
  // stop empties the applet of components, and its thread must end within one second.
  assertEquals (0, a.getComponentCount());
  t.join (1000);
  assertFalse (t.isAlive());
  // reprise : un clic ne bascule qu'une fois, et l'animation repart après une pause
  edt (a::start);
  souris (MouseEvent.MOUSE_PRESSED, 300, 100);
  assertFalse (a.anim);
  edt (() -> { a.stop(); a.start(); });
  bouton (a.chx);
  assertNotEquals (a.ind, indApres());
 }

 @Test
 void calculs() {
  // A fresh instance with no init, so calculs runs on the field defaults.
  comp1 c = new comp1();
  for (double inv : new double[] {1, -1}) {
   c.inv = inv;
   c.Vref = 25;
   c.calculs();
   for (int i = 0; i <= c.per; i++) {
    boolean haut = inv == 1 ? c.x [i] <= c.Vref : c.x [i] >= c.Vref;
    assertEquals (haut ? c.Vsat : -c.Vsat, c.y [i]);
   }
   // The first and last samples of a period must match within 1e-9.
   assertEquals (c.x [0], c.x [c.per], 1e-9);
   // ue - Vref vaut exactement 0 en i = 0
   c.Vref = 0;
   c.calculs();
   assertEquals (c.Vsat, c.y [0]);
  }
 }

 @Test
 void sansCurseurRienNeBouge() throws Exception {
  // A press at y = 380 sets choix to 10 and leaves the animation running.
  souris (MouseEvent.MOUSE_PRESSED, 300, 380);
  assertEquals (10, a.choix);
  assertTrue (a.anim);
  // A drag with no press, a press with no drag and a drag after release must each leave Vm at 50
  // and Vref at 25.
  souris (MouseEvent.MOUSE_DRAGGED, 60, 262);
  glisse (220 + 99);
  souris (MouseEvent.MOUSE_RELEASED, 220 + 99, 262);
  souris (MouseEvent.MOUSE_DRAGGED, 220 + 20, 262);
  assertEquals (50, a.Vm);
  assertEquals (25, a.Vref);
 }
}
