/*
 * A FrameLayout that turns touch gestures into a clamped scroll position (scrollX/scrollY) and a
 * zoom factor (scaleX/scaleY) for a tiled map. onTouchEvent passes each event to a static
 * multi-finger press detector, a pinch detector and a GestureDetector, and a small EtatScroll
 * state machine tracks whether the view is stopped, dragging, flinging or waiting. Flings, linear
 * scrolls and animated zooms run as loops on ModeleCartes.threadPool, writing the shared position
 * and scale under the static mutex and requesting redraws through repaint. Empty hook methods
 * report scroll, zoom and tap progress to subclasses. init() creates the detectors and scrollers,
 * so it must run before any touch event arrives.
 */
package com.telvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MyScrollView extends FrameLayout implements GestureDetector.OnGestureListener,
	GestureDetector.OnDoubleTapListener
  {
	private final static Logger logger = Logger.getLogger(MyScrollView.class);
  /**
   * Lock shared by the UI thread and the pool threads for scrollX/scrollY and the animated scale;
   * each init() replaces it with a new object.
   */
  static public Object mutex;
  private boolean end;

  private static final long ATTENTE_AVANT_REQUETE_TUILES = 500L;

  // scroll mécanisme
  protected  LinearScroller myLinearScroller;
  protected  MyScaler myScaleMonitor;
  /**
   * Moves STOP/WAIT to SCROLL on the first onScroll, SCROLL to WAIT on finger up, SCROLL/FLY to
   * FLY on fling, FLY/ENDFLY to WAIT at fling end, and WAIT to STOP when the timer fires.
   */
  protected  EtatScroll etatScroll;
  private MyScroller myScroller;
  
  static final int TAILLE_TUILE=256;
  static final int MARGIN = 300;

  // gestion des changements de tuiles
  protected boolean changeTuileX= false;
  /**
   * Set by handleScroll when the last move crossed a tile boundary on that axis.
   */
  protected boolean changeTuileY=false;
  
  // gestion des changements de transformation
  public float scaleX,scaleY;
  protected boolean scaleActive=false;
  /**
   * Set when a pinch ends so that the next onScroll is ignored once; onScroll clears it.
   */
  protected boolean scaleEnd=false;
  
  // tracking de la position
  protected  int scrollX, scrollY;

  // tracking de la position pendant le mouvement
  protected  double dscrollX, dscrollY;

  /**
   * Cleared by onFling when it starts a fling and reset when that fling's loop ends.
   */
  protected boolean scrollActive=false;
  protected boolean scrollAuto=false;
  
  // tracking de la zone
  protected  int maxScrollX, maxScrollY, minScrollX, minScrollY;

  private GestureDetector gestureScanner;

  private Bitmap[] modelCouches;

  private ScaleGestureDetector mysgd;

  protected FrameLayout mainView;

  protected NStepAnimation stepAnimation;
  
  protected boolean gereLaResolution = true;

  /** 
   * ajoute sur MyscrollView :
   *  - la détection d'un appui immobile à plusieurs doigts
   *  - le suivi des coordonnées des points de contacts
   *    on enregistre 3 coordonnées max.
   */
  class DetectionAppuiDoubleImmobile{
    /**
     * Arrays are indexed by pointer index and hold at most three pointers. nbpoint counts the
     * samples seen per pointer, xinit/yinit hold the starting point and delta is the distance
     * moved from it in pixels.
     */
    final Logger logger = Logger.getLogger(DetectionAppuiDoubleImmobile.class);
    int[] x = new int[3];
    int[] y = new int[3];
    int[] xinit = new int[3];
    int[] yinit = new int[3];
    int[] delta = new int[3];
    long t0;
    boolean etatRechercheEncours = false;
    ScheduledFuture<?> timeout;
    int[] nbpoint = new int[3];

     DetectionAppuiDoubleImmobile(){
        init();
    }
    void init(){
      for(int i=0;i<x.length;i++) {
        x[i] = 0;
        y[i] = 0;
        xinit[i] = 0;
        yinit[i] = 0;
        delta[i] = 0;
        nbpoint[i]=0;
      }
    }

    /**
     * Only events with two or more pointers take part. With a single pointer the search is
     * abandoned, but the arrays are not reset until the next init().
     */
    void onEvent(MotionEvent event){
      final int action = event.getActionMasked();
      int pointerIndex = event.getActionIndex();
      if ( event.getPointerCount() > 1) {
        switch(action){
          case MotionEvent.ACTION_POINTER_DOWN:
            etatRechercheEncours = true;
            if (pointerIndex < 3) {
              final int x1 = (int) event.getX(pointerIndex);
              final int y1 = (int) event.getY(pointerIndex);
              // The first two samples of a pointer (count 0 or 1 before the increment) set its
              // starting point. Later samples only measure the distance from that point.
              if( nbpoint[pointerIndex]++ > 1) {
                // Euclidean distance, truncated to int; for example, (100,100) to (112,116) gives
                // sqrt(144+256) = 20.
                delta[pointerIndex] = (int) Math.sqrt((x1 - xinit[pointerIndex]) * (x1 - xinit[pointerIndex]) + (y1 - yinit[pointerIndex]) * (y1 - yinit[pointerIndex]));
                x[pointerIndex] = x1;
                y[pointerIndex] = y1;
              }
              else {
                // After 1 s on a pool thread, the press counts as static only if pointers 0 and 1
                // were both seen and each moved less than 30 px. A move of exactly 30 px, such as
                // (100,100) to (118,124), fails the check. The last argument is true only when no
                // third pointer was seen.
                timeout = ModeleCartes.threadPool.schedule(new Runnable() {
                  @Override
                  public void run() {
                    if (etatRechercheEncours == true && nbpoint[0] > 0) {
                      if (nbpoint[1] > 0) {
                        if (   delta[0] < 30 && delta[1] < 30)
                          onMultitouchStatique(xinit, yinit, nbpoint[2] != 0 ? false : true);
                      }
                    }
                    init();
                    etatRechercheEncours = false;
                  }
                }, 1, TimeUnit.SECONDS);

                t0 = System.currentTimeMillis();
                xinit[pointerIndex] = x1;
                yinit[pointerIndex] = y1;
              }
            }
            break;
          case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger while two or more are down ends the search and discards the
            // pending check.
            timeout.cancel(false);
            init();
            etatRechercheEncours = false;
            break;

          case MotionEvent.ACTION_MOVE:
            for (int p = 0; p < event.getPointerCount(); p++) {
            pointerIndex = p;
            if (pointerIndex < 3) {
              final int x2 = (int) event.getX(pointerIndex);
              final int y2 = (int) event.getY(pointerIndex);
              if( nbpoint[pointerIndex]++ >1) {
                delta[pointerIndex] = (int) Math.sqrt((x2 - xinit[pointerIndex]) * (x2 - xinit[pointerIndex]) + (y2 - yinit[pointerIndex]) * (y2 - yinit[pointerIndex]));
                // Moving more than 30 px cancels the search, but the scheduled check still runs
                // and resets the state.
                if( delta[pointerIndex] > 30) etatRechercheEncours = false;
                x[pointerIndex] = x2;
                y[pointerIndex] = y2;
              }
              else{
                xinit[pointerIndex] = x2;
                yinit[pointerIndex] = y2;
              }
            }
            }
            break;

          case MotionEvent.ACTION_CANCEL:
            etatRechercheEncours = false;
            init();
            break;
        }
      } else {
        etatRechercheEncours = false;
      }
    }
  }

  /**
   * Each event is fed to it before the gesture detectors.
   */
  protected DetectionAppuiDoubleImmobile detecteurAppuiDoubleImmobile = new DetectionAppuiDoubleImmobile();

  public MyScrollView(Context _context) {super(_context); }
  
  public MyScrollView(Context _context, AttributeSet attr) {super(_context, attr); }
  
  public void stopScroller() {
    // Cancels the linear scroll only; a fling in progress is not affected.
    myLinearScroller.abortScroll();
  }
  
  public void init(){
    myScroller = new MyScroller(getContext());
    myLinearScroller = new LinearScroller(getContext()); 
    stepAnimation = new NStepAnimation();
    mutex = new Object();
    paint = new Paint();
    scaleX=1.0f;
    scaleY=1.0f;
    etatScroll = EtatScroll.STOP;
    gestureScanner = new GestureDetector(getContext(), this);
    myScaleMonitor=new MyScaler();
    mysgd= new ScaleGestureDetector(getContext(), myScaleMonitor);
    timer = new Runnable() {
      @Override
      public void run() {
        onTimer();
      }
    };
    end=false;
  }

  Runnable timer;

  int getWidthEcran() {
  	return ModeleCartes.getInstance().getWidthPixels(); 
  }
  int getHeightEcran(){ 
  	return ModeleCartes.getInstance().getHeightPixels(); 
  }
  float getScaleFactor(){
    return scaleX;
  }
  void setScaleFactor(float sf){
    float rapport = sf/scaleX;
    // Animates relative to the current scale around the screen centre; for example, scaleX 2 and
    // sf 1 give rapport 0.5.
    myScaleMonitor.animeScaleChange(500, getWidthEcran()/2,getHeightEcran()/2,rapport);
  }
  
  /**
   * animeLin is shared by MyScroller and LinearScroller, so scheduling either one cancels the
   * other's run if it has not started yet.
   */
  ScheduledFuture<?> smscroll,timeout, animeLin, animeScale,animeOther;
  
  /**
   * invalidate() is only allowed on the UI thread, so calls from pool-thread animation loops use
   * postInvalidate() instead.
   */
  void repaint(boolean b,String arg) {
    if(Thread.currentThread() == Looper.getMainLooper().getThread()){
      invalidate();
    }
    else{
      postInvalidate();
    }
  }

  protected Paint paint;

  /**
   * Empty, so children are not positioned by this view.
   */
  protected void onLayout(boolean changed, int l, int t, int r, int b) {}

  /** animation en plusieurs pas, espacés de 50 ms */
  class NStepAnimation implements Runnable {
    int nstep = 0;
    Runnable onAnime = null;

    /**
     * Runs r ns times, 50 ms apart, redrawing after each run; a pending start that has not yet run
     * is cancelled.
     */
    void start(Runnable r, int ns) {
      nstep = ns;
      onAnime = r;
      if(animeOther != null) animeOther.cancel(false);
      animeOther = ModeleCartes.threadPool.schedule(this, 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
      while(nstep > 0) {
        if(onAnime != null) onAnime.run();
        try{Thread.sleep(50);}catch(Exception e){}
        repaint(false,"NStepAnimation");
        nstep--;
      }
    }
  }

  class MyScroller extends Scroller implements Runnable {
    
    MyScroller(Context ctx) {super(ctx);this.forceFinished(true);}
    
    void cancel() { if(animeLin!=null) animeLin.cancel(false);}
    
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      // Velocity is halved and negated, because a finger moving right should decrease the scroll
      // position; velocityX 2000 gives vx -1000.
      double vx = -velocityX/2, vy = -velocityY/2;
      // A new fling starts only when the previous one has finished.
      if(this.isFinished()) {
        scrollAuto = true;
        int x1, y1;
        synchronized(MyScrollView.mutex) {x1 = scrollX;y1 = scrollY;}
        super.fling(x1, y1, (int)vx,(int)vy, minScrollX, maxScrollX, minScrollY, maxScrollY);
        if(animeLin!=null) animeLin.cancel(false);
        animeLin = ModeleCartes.threadPool.schedule(this, 1, TimeUnit.MILLISECONDS);
      }
      return true;
    }
    
    @Override
    public void run() {
      // Samples the fling every 10 ms until Scroller reports it finished, including when onDown
      // forces it to finish. Then onEndFly updates the state.
      while( !this.isFinished() ) {
        try{Thread.sleep(10);}catch(Exception e){}
        synchronized(MyScrollView.mutex) {
          this.computeScrollOffset();
          scrollX = this.getCurrX();
          scrollY = this.getCurrY();
        }
        logger.debug("run "+scrollX+" "+scrollY);
        duringFlyingScrollHook();
        repaint(false,"MyScroller_run");
      }
      onEndFly();
      scrollAuto=false;
    }
  }

  class  MyScaler extends ScaleGestureDetector.SimpleOnScaleGestureListener implements Runnable
  {
    private boolean animationActive;
    
    // état de la gestion du zoom
    private float ecartInitial;

    // paramètre pour la gestion du zoom
    private int nbpas;
    private float pasScale;
    private float scaleXp,scaleYp;
    private float tapPositionX;
    private float tapPositionY;
    private float pasScrollX,pasScrollY;
    private float taux;

    public void animeScaleChange(int delai,float x,float y,float t)
    {
      if(! animationActive) {
        scaleActive = true;
        animationActive = true;
        // One step per 40 ms of delay, with at least one step; 500 ms gives 12 steps.
        nbpas = delai / 40;
        if (nbpas <= 0) nbpas = 1;
        this.tapPositionX = x;
        this.tapPositionY = y;
        scaleXp = scaleX;
        scaleYp = scaleY;
        float ecart = t - 1.0f;
        // The scale grows linearly by a fixed step. From scaleX 1 with t 2, each of the 12 steps
        // adds 1/12, ending at 2.
        pasScale = scaleX * ecart /nbpas;
        // The scrollX terms cancel, leaving tapX*(t-1)/(scaleX*t)/nbpas truncated to int; a tap at
        // x 600 with scaleX 1 and t 2 gives 25.
        pasScrollX = (int)((MyScrollView.this.scrollX + this.tapPositionX * (scaleX * ecart) / (scaleX * scaleX * t)-MyScrollView.this.scrollX)/nbpas);
        pasScrollY=(int)((MyScrollView.this.scrollY + this.tapPositionY * (scaleY * ecart) / (scaleY * scaleY * t)-MyScrollView.this.scrollY)/nbpas);
        stopScroller();
        if(animeScale != null) animeScale.cancel(false);
        animeScale = ModeleCartes.threadPool.schedule(this,50, TimeUnit.MILLISECONDS);
      }
    }
    
    public void onDoubleTap(MotionEvent e)
    {
      // Raw screen coordinates are used, so the zoom centre ignores the view's offset on screen.
      float x=e.getRawX();
      float y=e.getRawY();
      float taux1=2;
      animeScaleChange(500,x,y,taux1);
      postDoubleTap();
    }
    
    public void onLongPress(MotionEvent e) {
      float x=e.getRawX();
      float y=e.getRawY();
      animeScaleChange(500,x,y,.5f);
    }
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      scaleActive = true;
      scaleEnd=false;
      // The span at the start of the pinch is kept to decide at the end whether the fingers really
      // moved apart or together.
      ecartInitial=detector.getCurrentSpan();
      logger.debug("onScaleBegin");
      return true;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector detector)  {
      if(scaleActive){
        logger.debug("onScale "+Math.abs(detector.getCurrentSpan()-ecartInitial));
        float scaleFactor = detector.getScaleFactor();
        // getScaleFactor is the change since the previous event, so the factors are multiplied in
        // rather than assigned.
        scaleX*= scaleFactor;
        scaleY*= scaleFactor;
        invalidate();
        duringZoomHook();
      } return true;
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      scaleActive = false;
      scaleEnd=true;
      logger.debug("onScaleEnd 1 "+Math.abs(detector.getCurrentSpan()-ecartInitial)+" "+scaleX);
      // If the fingers began more than 50 px apart and the span changed by less than 30 px, the
      // zoom is reset to 1 instead of reporting a scale. The cast requires the parent to be a
      // FrameLayout.
      if((ecartInitial>50) && (Math.abs(detector.getCurrentSpan()-ecartInitial) <30)) { scaleX=1;scaleY=1;}
      else postScaleHook();
      ((FrameLayout)getParent()).invalidate();
    }

    @Override
    public void run() {
      while(nbpas > 0) {
        try {Thread.sleep(40);}catch (Exception e) {}
        synchronized (MyScrollView.mutex) {scaleX += pasScale;scaleY += pasScale;}
        duringZoomHook();
        nbpas--;
        ((FrameLayout)getParent()).postInvalidate();
        repaint(false,"MyScaler_run_1");
      }
      // Reports -1, 0 or +1 depending on whether the final scale is below, equal to or above 1.
      int etatzoom=0; if(scaleX < 1) etatzoom=-1; else if(scaleX > 1) etatzoom=+1;
      postZoomHook(etatzoom);
      repaint(false,"MyScaler_run_2");
      scaleActive=false;
  	  animationActive=false;
  	  logger.debug("end anime scale");
    }
  }

  /** scroller linéaire : anime un déplacement depuis une position de départ
   *  d'un décalage donné, pendant une durée donnée
   */
  class LinearScroller extends Scroller implements Runnable  {
    
    LinearScroller(Context ctx) {super(ctx);this.forceFinished(true);}
    
    void  abortScroll()    {
      this.forceFinished(true);
      if(animeLin != null)  animeLin.cancel(false);
    }
    
    void setScroll(int x1,int y1,int x2, int y2, int t)    {
      // Ignored while a scroll is running or a zoom is active. x2/y2 are offsets from (x1,y1) and
      // t is the duration in ms.
      if(this.isFinished()  & !scaleActive)   {
        super.startScroll(x1, y1, x2, y2, t);
        if(animeLin != null) animeLin.cancel(false);
        animeLin = ModeleCartes.threadPool.schedule(this,5, TimeUnit.MILLISECONDS);
      }
    }
    
    @Override
    public void run() {
      // Polls continuously with no pause until the scroll finishes, then reports the end as an
      // animated scroll.
      while( !this.isFinished() ) {
        synchronized(MyScrollView.mutex) {
          this.computeScrollOffset();
          scrollX = this.getCurrX();
          scrollY = this.getCurrY();
        }
        duringLinearScrollHook();
        repaint(false,"LinearScroller_run");
      }
      postScrollHook(true,1);
    }
  }

  
  enum EtatScroll { STOP,WAIT,SCROLL,FLY,ENDFLY,DRAG }
  
  void onDrag(MotionEvent e){}
  void endDrag(MotionEvent e){}

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    detecteurAppuiDoubleImmobile.onEvent(e);
    scrollActive=(e.getActionMasked()!=MotionEvent.ACTION_UP?true:false);
    
    // The pinch detector sees every event before the gesture detector, so scaleActive is already
    // set when onScroll checks it.
    mysgd.onTouchEvent(e);
    final boolean a = gestureScanner.onTouchEvent(e);
    switch(etatScroll) {
      case SCROLL:if(e.getAction()==MotionEvent.ACTION_UP){
        etatScroll= EtatScroll.WAIT;
        logger.debug("scrollup");
        try{timeout.cancel(false);} catch(Exception ee){}
        // Finger up after a drag moves the state to WAIT, and onTimer moves it to STOP 10 ms later
        // on a pool thread.
        timeout = ModeleCartes.threadPool.schedule(timer,10, TimeUnit.MILLISECONDS);
      }
      break;
      case DRAG:
    		if(e.getAction()==MotionEvent.ACTION_UP) {
          etatScroll= EtatScroll.WAIT;
          endDrag(e);
        } else {
          // DRAG then falls through into the WAIT/STOP case, which does nothing more.
          onDrag(e);
        }
      case WAIT:
      case STOP:
    	break;
      case FLY:
      default:
    	break;
    }
    logger.debug("onTouchEvent : "+etatScroll+" "+a);
    return a;
  }
  /* déplace la vue par rapport à la position de départ du scroll
   * dx et dy sont les décalages depuis le début du geste
   * */
  public void handleScroll(float dx,float dy,int t) {
    // Only offsets larger than the screen in the positive direction are rejected.
    if(dx>this.getWidthEcran() || dy>this.getHeightEcran()){return;}

    double deltax=0, deltay=0;
    // Without resolution handling, the deltas stay 0 and the position returns to the drag start.
    if( gereLaResolution){
      // décalage ramené dans le repère de la carte tournée
      DPoint rotated = DPoint.rotation(0.0, 0.0, Cont_ign.getInstance().getRotationCarte(), dx, dy);
      deltax = rotated.x;
      deltay = rotated.y;

      logger.debug(String.format("Scale %f Deltax1 %f deltax2 %f deltay1 %f deltay2 %f\n", scaleX, dx, deltax, dy, deltay));
    }

    // The tile index is compared before and after the move, before clamping; if TileIGN.t_tuile
    // were 256, going from 250 to 260 would change the index from 0 to 1.
    int dtuilex = (int)(this.scrollX/TileIGN.t_tuile);
    this.scrollX=(int)(dscrollX+deltax);
    int _dtuilex = (int)(this.scrollX/TileIGN.t_tuile);
    changeTuileX= (_dtuilex-dtuilex==0?false:true);

    if (scrollX > maxScrollX) { scrollX = maxScrollX;} 
    else if (scrollX < minScrollX) { scrollX = minScrollX; }

    int dtuiley = (int)(this.scrollY/TileIGN.t_tuile);
    this.scrollY=(int)(dscrollY + deltay);
    int _dtuiley = (int)(this.scrollY/TileIGN.t_tuile);
    changeTuileY= (_dtuiley-dtuiley==0?false:true);
    if (scrollY > maxScrollY) {scrollY = maxScrollY;} 
    else if (scrollY < minScrollY) {scrollY = minScrollY;}
    logger.debug("handleScroll   "+scrollX+", "+dscrollX+", "+scrollY+", "+dscrollY);
	  postScrollHook(false,0);
	repaint(false,"handleScroll");
  }

  /**
   * Called from the pool thread after a static two-finger press. Both touch points are rotated
   * about the screen centre by the map rotation and shifted 50 px down before being passed on.
   */
  protected void onMultitouchStatique(int[] x ,int[] y, boolean on){
    if(on) {
      Point left= Point.rotation(ModeleCartes.getInstance().getWidthPixels()/2, ModeleCartes.getInstance().getHeightPixels()/2, Cont_ign.getInstance().getRotationCarte(), x[0], y[0]);
      Point right= Point.rotation(ModeleCartes.getInstance().getWidthPixels()/2, ModeleCartes.getInstance().getHeightPixels()/2, Cont_ign.getInstance().getRotationCarte(), x[1], y[1]);

      activerOutilMesure(left.x, left.y + 50, right.x, right.y + 50);
    }
  }
  void activerOutilMesure( int Ax,int Ay, int Bx, int By){}

  long pretime;
  
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    logger.debug("onScroll "+etatScroll);
    // The previous event time minus the current one, so it is normally zero or negative.
    int elapsedTime = (int)(pretime - e2.getEventTime());
    pretime = e2.getEventTime();
    switch(etatScroll) {
      case WAIT:
      case STOP:
      	// The first scroll of a gesture records the starting position that handleScroll offsets
      	// from, and cancels any pending WAIT-to-STOP timer.
      	dscrollX=scrollX; dscrollY=scrollY;
      	etatScroll = EtatScroll.SCROLL;
        try{timeout.cancel(false);} catch(Exception ee){}
      	break;
      case ENDFLY:
      case SCROLL:
      	etatScroll = EtatScroll.SCROLL;
      case FLY:
      default: break;
    }

    if((scaleActive==false) && (scaleEnd==false) && (e1.getPointerCount() == 1)) {
	        // The offset is measured from the down event, so it is positive when the finger moves
	        // left or up.
	        handleScroll(e1.getRawX() - e2.getRawX(), e1.getRawY() - e2.getRawY(),elapsedTime);
    } else {etatScroll=EtatScroll.STOP;}
    scaleEnd=false;
    return true;
  }

  void setDepartScroll(){
    dscrollX=scrollX; dscrollY=scrollY;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    switch(etatScroll) {
      case SCROLL:
        etatScroll=EtatScroll.WAIT;
        try{timeout.cancel(false);} catch(Exception ee){}
        // A new touch during a drag moves the state to WAIT, and the timer moves it to STOP after
        // 500 ms unless scrolling resumes.
        timeout = ModeleCartes.threadPool.schedule(timer,500, TimeUnit.MILLISECONDS);
        break;
      case FLY:
      case ENDFLY: etatScroll=EtatScroll.ENDFLY; break;
      default: break;
    }
    // Forcing both scrollers to finish ends their pool loops; the fling loop then calls onEndFly,
    // which moves ENDFLY to WAIT.
    myScroller.forceFinished(true);
    myLinearScroller.forceFinished(true);
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    logger.debug("onFling "+velocityX+" "+velocityY);
    switch(etatScroll){
      case SCROLL:
      case FLY: etatScroll=EtatScroll.FLY; break;
      default: break;
    }
    // A fling starts only if no fling is running and no zoom is active.
    if (myScroller.isFinished() && !scaleActive) {
        myScroller.onFling(e1, e2, velocityX, velocityY);
    }
    return true;
  }

  boolean scanRepereEvent(MotionEvent ev,boolean st){return false;}

  public void onDoubleGlisser(){}

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    myScaleMonitor.onDoubleTap(e);
    return true;}
  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return true;}

  void postDoubleTap(){}
  void postScaleHook() {}
  void resScaleHook() {}
  
  void duringFlyingScrollHook(){}
  void duringLinearScrollHook(){}
  void postScrollHook(boolean animation,int e){}
  void duringZoomHook(){}
  void postZoomHook(int delta){}
  
  public void onEndFly()
  {
    switch(etatScroll) {
      // A fling that ends moves the state to WAIT and is reported as an animated scroll end.
      case ENDFLY:
      case FLY:
    	etatScroll = EtatScroll.WAIT;
    	postScrollHook(true,1);
      default:break;
    }
    logger.debug("onEndFly : "+etatScroll);
  }

  
  /**
   * Runs on a pool thread from timer. Only WAIT moves to STOP and notifies the hook.
   */
  public void onTimer(){
    switch (etatScroll){
      case WAIT:
        etatScroll = EtatScroll.STOP;
        postScrollHook(true,1);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // Single taps are delegated to scanRepereEvent, which returns false here.
    return scanRepereEvent(e,false);
  }

  
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {}

  @Override
  public void onShowPress(MotionEvent e) {
    switch(etatScroll) {
    case ENDFLY:
    // A press during a drag or just after a fling moves the state to STOP.
    case SCROLL:    	etatScroll = EtatScroll.STOP;
   	default:break;
   }
  }
}
