/*
 * Animates a voltage comparator: a sine input ue of amplitude Vm is compared with a reference
 * Vref, and the saturated output us (plus or minus Vsat) is plotted against time and, in an XY
 * view, against ue. A background thread advances the sample index ind and asks for a repaint every
 * 50 ms. update then redraws the whole scene into the offscreen image ima through h and copies it
 * to the screen in one call. Mouse drags move two sliders that set Vm and Vref, the buttons toggle
 * animation and full-period tracing, and the checkboxes set the sign inv that makes the comparator
 * inverting or non-inverting.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

public class comp1 extends Applet implements Runnable {

 int width = 600;
 int height = 400;

 /**
  * Xo and Xoo are the horizontal centres of the time-base and XY screens, and Yo is the vertical
  * centre both share; voltages are plotted directly as pixel offsets from these, with screen y
  * growing downward.
  */
 int Xo = 160;
 int Xoo = 440;
 int Yo = 120;
 int Vm = 50;
 int Vref = 25;
 int Vsat = 75;
 double i0;
 /**
  * i is shared as the loop counter by calculs, trace1, trace2 and fond, so none of them may be
  * called from inside another's loop.
  */
 int i;
 int ib1;
 /**
  * choix is the slider being dragged: 0 for Vm, 1 for Vref, and 10 when none is held. sX and sY
  * are the last mouse position, read by select_X.
  */
 int sX, sY, choix = 10;
 /**
  * Each row is {left x, top y, knob offset} of one slider; the offsets 80 and 99 give the initial
  * Vm 50 and Vref 25 through the formulas in mouseDragged.
  */
 int[][] Xcur = {{Xo - 125, Yo + 140, 80}, {Xo + 60, Yo + 140, 99}};

 int per = 250;
 /**
  * One period holds per samples; the extra entry lets the trace loops read index i + 1 up to i =
  * per - 1.
  */
 double[] x = new double [per + 1];
 double[] y = new double [per + 1];
 int ind;
 double pi = Math.PI;
 int no;
 double inv = 1;

 Color ecrCol = new Color (13, 110, 207);
 Color bleu = new Color (10, 73, 136);
 Color marr = new Color (203, 85, 14);
 Color noir = new Color (39, 39, 39);
 Color vert = new Color (0, 200, 0);
 Color violet = new Color (128, 0, 128);

 Color vert2 = new Color (127, 240, 127);
 Color marr2 = new Color (254, 180, 17);
 Color[] Xcr = {vert, marr};
 Color[] Xcr2 = {vert2, marr2};
 Color BG = new Color (241, 237, 230);

 Image schema, ima, curseur;
 Font fSS, fSS1;
 Graphics g, h;

 Button chx0, chx;
 volatile Thread thr = null;

 boolean anim = true;
 boolean ch0 = true;

 CheckboxGroup choixK;
 Checkbox choixK0, choixK1;
 FontMetrics fm;

 public void init () {
  width = getSize().width;
  height = getSize().height;
  curseur = getImage (getCodeBase(), "curs14.gif");
  fSS = new Font ("Arial", Font.PLAIN, 12);
  fSS1 = new Font ("Arial", Font.BOLD, 12);
  g = getGraphics();
  // Every drawing method paints into ima through h, and only update copies it to the screen.
  ima = createImage (width, height);
  h = ima.getGraphics();
  schema = getImage (getCodeBase(), "sch_comp1.gif");
  setLayout(null);
 }

 public void start() {
  thr = new Thread (this); thr.start();

  chx0 = new Button ("Autre présentation");
  chx0.setForeground (marr);
  // Positions are absolute because init set a null layout; each button sits just under one slider.
  add_comp (chx0, Color.lightGray, Xo - 125, Yo + 163, 160, 17);
  BListener blistener = new BListener();
  chx0.addActionListener (blistener);

  chx = new Button ("Pause / Animation");
  chx.setForeground (marr);
  add_comp (chx, Color.lightGray, Xo + 60, Yo + 163, 160, 17);
  chx.addActionListener (blistener);

  choixK = new CheckboxGroup();
  choixK0 = new Checkbox ("Comparateur inverseur", true, choixK);
  choixK0.addItemListener (new BoxListener());
  choixK0.setFont (fSS);
  add_comp (choixK0, BG, Xo - 125, Yo + 190, 160, 15);
  choixK1 = new Checkbox ("Comparateur non inverseur", false, choixK);
  choixK1.addItemListener (new BoxListener());
  choixK1.setFont (fSS);
  add_comp (choixK1, BG, Xo + 50, Yo + 190, 190, 15);

  addMouseListener (new MHandler(this));
  addMouseMotionListener (new MMHandler(this));
 }

 public void stop() {
  // start adds the controls and mouse handlers again on every call, so they are removed here to
  // avoid duplicates.
  removeAll();
  for (MouseListener l : getMouseListeners()) removeMouseListener (l);
  for (MouseMotionListener l : getMouseMotionListeners()) removeMouseMotionListener (l);
  thr = null;
 }

 public void run() {
  // stop sets thr to null, which ends this loop.
  while (thr == Thread.currentThread()) {
   if (anim) {
    // ind stays even and within 0..250, even between two steps, so x[ind] and y[ind] are always
    // valid indexes.
    ind = ind + 2 > per ? 0 : ind + 2;
   }
   repaint();
   try {Thread.sleep (50); } catch (InterruptedException e) {}
  }
 }

 void courbes() {
  // Samples are recomputed every frame, so a change of Vm, Vref or inv shows on the next repaint.
  calculs();
  // sortie en base de temps
  h.setColor (vert);
  trace1();
  h.setColor (Color.orange);
  trace2();
  // niveau Vref
  h.setColor (marr);
  // On the XY screen ue is the horizontal coordinate, so the reference appears there as a dot at
  // Vref on the x axis.
  traitEpais (Xo - 125, Yo - Vref, Xo + 125, Yo - Vref);
  h.fillOval (Xoo + Vref - 4, Yo - 4, 8, 8);
 }

 void calculs() {
  for (i = 0; i <= per; i++) {
   double ue = Vm * Math.sin (2 * pi * i / per);
   // Output is +Vsat when eps >= 0. With Vm 50, Vref 25 and inv 1, the quarter-period sample has
   // ue 50 and eps -25, so us is -Vsat. With inv -1 the same sample gives eps 25 and +Vsat.
   double eps = (Vref - ue) * inv;
   x [i] = ue;
   y [i] = eps >= 0 ? Vsat : -Vsat;
  }
 }

 void trace1() {
  // With ch0 the curve grows up to the current sample; otherwise the whole period is drawn and
  // only the dots move.
  int index = ch0 ? ind : per;
  for (i = 0; i < index; i++) {
   // One sample per pixel, so the 250 samples span the 250-pixel screen width.
   traitEpais (Xo - 125 + i, (int) (Yo - x [i]), Xo - 125 + i + 1, (int) (Yo - x [i + 1]));
  }
  for (i = 0; i < index; i++) {
   traitEpais ((int) (Xoo + x [i]), Yo, (int) (Xoo + x [i + 1]), Yo);
  }
  h.fillOval ((int) (Xoo + x [ind] - 4), Yo - 4, 8, 8);
  h.fillOval (Xo - 125 + ind - 4, (int) (Yo - x [ind]) - 4, 8, 8);
 }

 void trace2() {
  int index = ch0 ? ind : per;
  for (i = 0; i < index; i++) {
   // A change of level is drawn as a vertical edge at column i + 1, so the step lines up with the
   // first sample at the new level.
   if (y [i] != y [i + 1]) traitEpais (Xo - 125 + i + 1, (int) (Yo - y [i]), Xo - 125 + i + 1, (int) (Yo - y [i + 1]));
   else traitEpais (Xo - 125 + i, (int) (Yo - y [i]), Xo - 125 + i + 1, (int) (Yo - y [i + 1]));
  }
  for (i = 0; i < index; i++) {
   if (y [i] != y [i + 1]) {
    // A fall from +Vsat places the vertical edge at the later sample's ue; a rise places it at the
    // earlier one's.
    int j = y [i] == Vsat ? 1 : 0;
    traitEpais ((int) (Xoo + x [i + j]), (int) (Yo - y [i]), (int) (Xoo + x [i + j]), (int) (Yo - y [i + 1]));
   }
   else traitEpais ((int) (Xoo + x [i]), (int) (Yo - y [i]), (int) (Xoo + x [i + 1]), (int) (Yo - y [i + 1]));
  }
  h.fillOval ((int) (Xoo + x [ind] - 4), (int) (Yo - y [ind]) - 4, 8, 8);
  h.fillOval (Xo - 125 + ind - 4, (int) (Yo - y [ind]) - 4, 8, 8);
 }

 void add_comp (Component component, Color color, int x, int y, int w, int hgt) {
  component.setBounds (x, y, w, hgt);
  component.setFont (fSS);
  component.setBackground (color);
  add(component);
 }

 void pointill (int xi, int yi, int xf, int yf, int dp, Color col) {
  // The line is split into n = length / dp pieces and only the even ones are drawn. A 250-pixel
  // line with dp 5 gives n = 50 and 25 dashes; a line shorter than dp gives n = 0 and draws
  // nothing.
  double dx = xf - xi;
  double dy = yf - yi;
  double k = Math.sqrt (dx * dx + dy * dy);
  int n = (int) (k / dp);
  h.setColor (col);
  for (int i = 0; i < n; i = i + 2) {
   h.drawLine ((int) (xi + i * dx / n), (int) (yi + i * dy / n),
               (int) (xi + (i + 1) * dx / n), (int) (yi + (i + 1) * dy / n));
  }
 }

 void fond() {
  h.setColor (bleu);
  h.fillRect (0, 0, width, height);
  h.setColor (BG); h.fillRect (2, 2, width - 4, height - 4);
  h.draw3DRect (30, Yo + 215, 350, 42, false);
  // base de temps
  h.setColor (ecrCol); h.fillRect (Xo - 125, Yo - 100, 250, 200);
  h.setColor (noir); h.drawRect (Xo - 129, Yo - 104, 258, 208);
  h.drawLine (Xo - 125, Yo, Xo + 125, Yo);
  h.drawLine (Xo, Yo - 100, Xo, Yo + 100);
  // Grid lines fall every 25 pixels: three above and below the horizontal axis, four left and
  // right of the vertical one.
  for (i = -3; i <= 3; i++) {
   if (i != 0) pointill (Xo - 125, Yo + 25 * i, Xo + 125, Yo + 25 * i, 5, noir);
  }
  for (i = -4; i <= 4; i++) {
   if (i != 0) pointill (Xo - 25 * i, Yo - 100, Xo - 25 * i, Yo + 100, 5, noir);
  }
  // XY
  h.setColor (ecrCol); h.fillRect (Xoo - 125, Yo - 100, 250, 200);
  h.setColor (noir); h.drawRect (Xoo - 129, Yo - 104, 258, 208);
  h.drawLine (Xoo - 125, Yo, Xoo + 125, Yo);
  h.drawLine (Xoo, Yo - 100, Xoo, Yo + 100);
  for (i = -3; i <= 3; i++) {
   if (i != 0) pointill (Xoo - 125, Yo + 25 * i, Xoo + 125, Yo + 25 * i, 5, noir);
  }
  for (i = -4; i <= 4; i++) {
   if (i != 0) pointill (Xoo - 25 * i, Yo - 100, Xoo - 25 * i, Yo + 100, 5, noir);
  }
  h.drawString ("0 V", Xo + 85, Yo + 15);
  h.setColor (Color.white);
  h.drawString ("Vref", Xo + 85, Yo - Vref + 15);
  h.drawString ("Vref", Xoo + Vref + 10, Yo + 15);
  // The legend arrows keep their places; only their colours and the ue and Vref labels swap
  // between the two modes.
  if (inv == 1) { h.setColor (vert); vecteur (420, Yo + 230, 420, Yo + 155, true);
                  h.setColor (Color.orange); vecteur (550, Yo + 230, 550, Yo + 180, true);
                  h.setColor (marr); vecteur (450, Yo + 230, 450, Yo + 205, true);
                  h.drawString ("ue", 430, Yo + 165); h.drawString ("Vref", 460, Yo + 225); }
  else { h.setColor (marr); vecteur (420, Yo + 230, 420, Yo + 155, true);
         h.setColor (Color.orange); vecteur (550, Yo + 230, 550, Yo + 180, true);
         h.setColor (vert); vecteur (450, Yo + 230, 450, Yo + 205, true);
         h.setColor (marr); h.drawString ("Vref", 430, Yo + 165); h.drawString ("ue", 460, Yo + 225); }
  h.drawString ("us", 560, Yo + 190);
  h.setColor (noir);
  h.setFont(fSS);
  h.drawString ("- Sensibilités en base de temps -   YA : 2V/div ;   YB : 5V/div", 40, Yo + 233);
  h.drawString ("- Sensibilités en XY -   X : 2V/div ;   Y : 5V/div", 40, Yo + 248);
  h.setFont (fSS1);
  fm = getFontMetrics (fSS1);
  h.setColor (marr);
  String texte1 = "Fonctionnement en base de temps", texte2 = "Fonctionnement en XY";
  // Centres each title within the 250-pixel screen width.
  int xloc1 = (250 - fm.stringWidth (texte1))/2, xloc2 = (250 - fm.stringWidth (texte2))/2;
  h.drawString (texte1, Xo - 125 + xloc1, Yo + 125);
  h.drawString (texte2, Xoo - 125 + xloc2, Yo + 125);
 }

 // choix couleurs des curseurs
 public void curseurs() {
  for (int i = 0; i < 2; i++) {
   curseur1 (h, Xcur [i][0], Xcur [i][1], 160, 5, Xcur [i][2], Xcr [i], Xcr2 [i], 0);
  }
 }

 public void traitEpais(int x1, int y1, int x2, int y2) {
  // A second line offset by one pixel (down for a mostly horizontal line, right otherwise) gives a
  // two-pixel stroke.
  h.drawLine(x1, y1, x2, y2);
  if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) h.drawLine(x1, y1 + 1, x2, y2 + 1);
  else h.drawLine(x1 + 1, y1, x2 + 1, y2);
 }

 public void vecteur(int x1, int y1, int x2, int y2, boolean Epais) {
  if (x2 != 0 && y2 != 0) {
   double ang = 0.3, lg = 10;
   // atan2 uses y1 - y2 because screen y grows downward, so d is the ordinary angle of the shaft.
   double d = Math.atan2(y1-y2, x2-x1);
   if (Epais) traitEpais(x1, y1, x2, y2); else h.drawLine(x1, y1, x2, y2);
   // The two 10-pixel head strokes sit at plus and minus 0.3 rad about the reversed shaft. They
   // are drawn only when the shaft spans at least 8 pixels on one axis.
   if (Math.abs(x2 - x1) >= 8 || Math.abs(y2 - y1) >= 8) {
    // For the upward arrow from (420, 350) to (420, 275), d is pi/2, and the strokes end at about
    // (423, 285) and (417, 285).
    x1 = (int) (x2 - lg * Math.cos(d + ang) + 0.5);
    y1 = (int) (y2 + lg * Math.sin(d + ang) + 0.5);
    if (Epais) traitEpais(x1, y1, x2, y2); else h.drawLine(x1, y1, x2, y2);
    x1 = (int) (x2 - lg * Math.cos(d - ang) + 0.5);
    y1 = (int) (y2 + lg * Math.sin(d - ang) + 0.5);
    if (Epais) traitEpais(x1, y1, x2, y2); else h.drawLine(x1, y1, x2, y2);
   }
  }
 }

 public boolean select_X(int x, int y, int w, int hgt) {
  return new Rectangle(x, y, w, hgt).contains(sX, sY);
 }

 // curseurs
 public void curseur1(Graphics h, int xx, int yy, int lx, int ly, int curs, Color col, Color col2, int rempl) {
  // Draws a grey track of length lx, a bar up to curs, a coloured line from the left (rempl 0) or
  // from the middle, ticks at start, middle and end, and a pentagon knob at xx + curs.
  h.setColor(Color.lightGray);
  traitEpais(xx + 2, yy + 2, xx + lx, yy + 2);
  h.setColor(col2);
  h.fillRect(xx + 2, yy, curs, ly);
  h.setColor(col);
  if (rempl == 0) traitEpais(xx + 2, yy + 4, xx + curs, yy + 4);
  else traitEpais(xx + lx / 2, yy + 4, xx + curs, yy + 4);
  h.setColor(Color.darkGray);
  h.drawRoundRect(xx, yy, lx, ly, 2, 2);
  int lc = 10, hc0 = 8, hc = 11, dc = lc / 2, dhc = 3;
  int[] curX = new int [5], curY = new int [5];
  int xx0 = xx + curs;
  curX[0]=xx0 - dc; curX[1]=xx0 + dc; curX[2]=xx0 + dc; curX[3]=xx0; curX[4]=xx0 - dc;
  // The knob is 10 pixels wide, with its flat top 3 pixels above the track and its point at yy +
  // 8.
  curY[0]=yy - dhc; curY[1]=yy - dhc; curY[2]=yy - dhc + hc0; curY[3]=yy - dhc + hc; curY[4]=yy - dhc + hc0;
  h.setColor(Color.gray);
  h.drawLine(xx, yy + ly + 2, xx, yy + ly + 6);
  h.drawLine(xx + lx / 2, yy + ly + 2, xx + lx / 2, yy + ly + 6);
  h.drawLine(xx + lx, yy + ly + 2, xx + lx, yy + ly + 6);
  h.fillPolygon(curX, curY, 5); h.setColor(Color.darkGray); h.drawPolygon(curX, curY, 5);
  h.drawImage(curseur, xx + curs - 7, yy - 3, this);
 }

 public void paint (Graphics g) {
  // update is overridden so the default background clear is skipped; the frame replaces the whole
  // image in one drawImage.
  update (g);
 }

 public void update (Graphics g) {
  // Background first, then curves over the grid, then sliders and the schematic, and only then the
  // copy to the screen.
  fond();
  courbes();
  curseurs();
  h.drawImage (schema, 420, 260, this);
  g.drawImage (ima, 0, 0, this);
 }

 static class MHandler extends MouseAdapter {
  private final comp1 outer;

  public void mousePressed (MouseEvent e) {
   outer.sX = e.getX();
   outer.sY = e.getY();
   // Each knob's hit box is 12 by 14 pixels around it; the Vm knob at offset 80 gives x 109 to 121
   // and y 257 to 271.
   if (outer.select_X(outer.Xcur[0][0] + outer.Xcur[0][2] - 6, outer.Xcur[0][1] - 3, 12, 14)) outer.choix = 0;
   else if (outer.select_X(outer.Xcur[1][0] + outer.Xcur[1][2] - 6, outer.Xcur[1][1] - 3, 12, 14)) outer.choix = 1;
   else if (outer.select_X(0, 0, outer.width, 230)) outer.anim = !outer.anim;
   outer.repaint();
  }

  public void mouseReleased (MouseEvent e) {
   outer.choix = 10;
   outer.repaint();
  }

  MHandler(comp1 outer) {
   this.outer = outer;
  }
 }

 static class MMHandler extends MouseMotionAdapter {
  private final comp1 outer;

  public void mouseDragged (MouseEvent e) {
   outer.sX = e.getX();
   outer.sY = e.getY();
   // The Vm slider is held between 16 and 160 and the Vref slider between 0 and 160.
   if (outer.choix == 0) {
    outer.Xcur[0][2] = outer.sX - outer.Xcur[0][0];
    if (outer.Xcur[0][2] < 16) outer.Xcur[0][2] = 16;
    if (outer.Xcur[0][2] > 160) outer.Xcur[0][2] = 160;
   }
   if (outer.choix == 1) {
    outer.Xcur[1][2] = outer.sX - outer.Xcur[1][0];
    if (outer.Xcur[1][2] < 0) outer.Xcur[1][2] = 0;
    if (outer.Xcur[1][2] > 160) outer.Xcur[1][2] = 160;
   }
   // Vm runs from 10 to 100 (offset 80 gives 50). Vref runs from -107 at offset 0 to 106 at offset
   // 160 (offset 99 gives 132 - 107 = 25).
   outer.Vm = (int) (outer.Xcur[0][2] / 1.6);
   outer.Vref = -107 + (int) (outer.Xcur[1][2] / 0.75);
   outer.repaint();
  }

  MMHandler(comp1 outer) {
   this.outer = outer;
  }
 }

 class BListener implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   // No repaint is needed here, because the run loop repaints every 50 ms even while paused.
   if (e.getSource() == chx0) ch0 = !ch0;
   if (e.getSource() == chx) anim = !anim;
  }
 }

 class BoxListener implements ItemListener {
  public void itemStateChanged(ItemEvent e) {
   // inv flips the sign of eps in calculs, which swaps which side of Vref gives +Vsat.
   if (e.getItemSelectable() == choixK0) { inv = 1; }
   if (e.getItemSelectable() == choixK1) { inv = -1; }
   repaint();
  }
 }
}
