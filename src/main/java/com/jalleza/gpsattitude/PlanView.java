/*
 * Draws named series of coordinates as symbols on a custom Android view. World coordinates in
 * metres become pixels through a bottom-left origin (vblhc), a pixels-per-metre scale (pos2pixsf)
 * and a rotation. The limits flag marks the view extent as stale; onDraw calls plot, which
 * recomputes the extent through calcLimits according to limitsType and then draws every position.
 * Touch input pans by moving vblhc and pinch-zooms by scaling pos2pixsf. Most setters change one
 * field and call invalidate to request a redraw.
 */
package com.jalleza.gpsattitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

class PlanView extends View {
	private Paint paint = null;

	// view limits
	enum LimitsType { NONE, ALL_VISIBLE, FOLLOW_PLOT };
	private LimitsType limitsType = LimitsType.ALL_VISIBLE;
	private String limitsPlotName = null;
	/**
	 * True means the extent must be recalculated at the next draw. It is set by the constructors,
	 * setRot, showPoint and pan, and cleared by calcLimitsAllVisible, by calcLimitsFollowPlot when
	 * its plot has points, and by setLimits.
	 */
	private boolean limits = false;

	enum MotionMode { NONE, CLICK, DRAG, ZOOM };
	private MotionMode motionMode = MotionMode.NONE;
	private double motionDistance = 0;

	private Coordinate dblhc = null,   // data bottom left, top right
			                    dtrhc = null;
	/**
	 * World position of the view's bottom-left corner. It stays null until limits are first
	 * calculated or setLimits is called, and touches are ignored until then.
	 */
	Coordinate vblhc = null;           // view bottom left
	private Coordinate touch = null;   // last touch point
	double pos2pixsf = 0.0;            // nominal scale factor (for no rotation)
	private double rotation = 0;

	private boolean dataName = false, // show data name
			            showZ = false,        // show height value
			            scale = false,        // show scale
			            northSign = false;    // show north direction sign

	private double vwp = 0,           // view width in pixels
			           vhp = 0,           // view height in pixels
			           minBound = 0;   // min bound to add round limits data (meters)

	private String changingScale = null,
			noData = null;

	private Units.DistanceUnit distanceUnit = Units.DistanceUnit.METRIC;

	void setDistanceUnitType( Units.DistanceUnit du ) {
		distanceUnit = du;
	}

	/**
	 * bound is the padding in metres used when the data has zero extent on an axis. setup installs
	 * the touch handler. Assigning the static plots map here discards plots added through any
	 * earlier instance.
	 */
	PlanView( Context context, double bound, boolean setup ) {
		super( context );

		dblhc = new Coordinate();
		dtrhc = new Coordinate();
		touch = new Coordinate();

		paint = new Paint();

		limits = true;

		minBound = bound;

		plots = new HashMap<>();

		if ( setup ) {
			addTouchHandler();
		}
	}

	/**
	 * Same as the constructor above, with a fixed padding of 10 metres.
	 */
	PlanView( Context context, boolean setup ) {
		super( context );

		dblhc = new Coordinate();
		dtrhc = new Coordinate();
		touch = new Coordinate();

		paint = new Paint();

		limits = true;

		minBound = 10;

		plots = new HashMap<>();

		if ( setup ) {
			addTouchHandler();
		}
	}

	// convert a coordinate from world metres to view pixel units
	private Coordinate point2Pixels( double x, double y ) {
		// Translates relative to the view origin, rotates, scales, then flips y because pixel y
		// grows downward. Example: origin (100,200), scale 2, height 800 px, no rotation, so world
		// (110,250) gives offset (10,50) and pixel (20,700).
		Coordinate pixelPoint = new Coordinate( x - vblhc.x, y - vblhc.y, 0 );

		double rot = getRot();

		if ( Maths.doubleIsNotZero( rot )) {
			pixelPoint.rotate( -rot );
		}

		pixelPoint.x = pixelPoint.x * pos2pixsf;
		pixelPoint.y = vhp - (pixelPoint.y * pos2pixsf );

		return pixelPoint;
	}

	// convert a coordinate from view pixel to world metres
	private Coordinate pixels2point( double x, double y ) {
		// Inverse of point2Pixels: flip y, unscale, rotate back, add the origin. Pixel (20,700)
		// from the example above returns world (110,250).
		double y1 = (vhp - y) / pos2pixsf;
		double rot = getRot();

		Coordinate pointM = new Coordinate( x / pos2pixsf, y1, 0 );

		if ( Maths.doubleIsNotZero( rot )) {
			pointM.rotate( rot );
		}

		return new Coordinate( vblhc.x + pointM.x, vblhc.y + pointM.y, 0 );
	}

	// check if a point is visible on the view area
	private boolean pointVisible( double x, double y ) {
		Coordinate pixelPoint = point2Pixels( x, y );

		// Points exactly on the view edges count as visible.
		return ( pixelPoint.x >= 0 && pixelPoint.x <= vwp &&
				pixelPoint.y >= 0 && pixelPoint.y <= vhp );
	}

	// draw a position symbol on the view. optionally
	// add height value and data name
	private void drawPosition( Canvas canvas, Plot plot,
	          double x, double y, double z, double prevX, double prevY,
	          int index, int numPositions ) {
		Coordinate coord = point2Pixels( x, y );

		if ( ( coord.x >= 0 && coord.x <= vwp &&    // only draw if visible
				   coord.y >= 0 && coord.y <= vhp ) ) {
			// The last position of a series is drawn in lastColour and lastSymbolSize, and only it
			// can carry a label.
			boolean lastPlot = ( index == numPositions-1 );

			if ( plot.symbolType == GUIUtils.Symbol.CROSS ) {
				GUIUtils.drawCross( canvas, paint, (float) coord.x, (float) coord.y,
						lastPlot ? plot.lastColour : plot.colour,
						lastPlot ? plot.lastSymbolSize : plot.symbolSize );
			} else if ( plot.symbolType == GUIUtils.Symbol.DOT ) {
				GUIUtils.drawDot( canvas, paint, (float) coord.x, (float) coord.y,
						lastPlot ? plot.lastColour : plot.colour,
						lastPlot ? plot.lastSymbolSize : plot.symbolSize );
			}

			StringBuffer label = new StringBuffer();

			if ( dataName && lastPlot && plot.name != null ) {
				label.append( plot.name );
			}

			if ( showZ && lastPlot ) {
				if ( label.length() > 0 ) {
					label.append( ' ' );
				}

				// z arrives in metres and is converted to the selected distance unit before
				// formatting.
				boolean unit = Units.distanceBaseUnit( distanceUnit, z );
				z = Units.distanceMetresToUnit( distanceUnit, unit, z );
				String sz = Units.distanceUnitsToString( distanceUnit, unit, z, true );

				label.append( sz );
			}

			if ( label.length() > 0 ) {
				// The previous point gives the direction of travel, so alignment and offset can
				// place the label away from the track. For index 0 the previous point is the point
				// itself.
				Coordinate prevCoord = point2Pixels( prevX, prevY );

				Paint.Align align = GUIUtils.getLabelAlignment( coord.x, (coord.x - prevCoord.x), vwp );
				float yOffset = GUIUtils.getLabelYOffset( coord.y, (coord.y - prevCoord.y), plot.lastSymbolSize, vhp );

				GUIUtils.drawLabel( canvas, paint, (float) coord.x, (float) coord.y, align, yOffset,
						label.toString(), plot.colour, plot.lastSymbolSize * 2 );
			}
		}
	}

	/**
	 * A null name applies the symbol to every plot; an unknown name does nothing.
	 */
	void setSymbolType( String plotName, GUIUtils.Symbol symbolType ) {
		if ( plotName == null ) {
			if ( plots.size() > 0 ) {
				for ( HashMap.Entry<String, Plot> entry : plots.entrySet() ) {
					Plot plot = entry.getValue();

					plot.symbolType = symbolType;
				}
			}
		} else {
			Plot plot = getPlot( plotName );

			if ( plot != null ) {
				plot.symbolType = symbolType;
			}
		}
	}

	void setLastSymbolSize( String plotName, int size ) {
		// Sizes of zero or less are ignored.
		if ( size > 0 ) {
			if ( plotName == null ) {
				if ( plots.size() > 0 ) {
					for ( HashMap.Entry<String, Plot> entry : plots.entrySet() ) {
						Plot plot = entry.getValue();

						plot.lastSymbolSize = size;
					}
				}
			} else {
				Plot plot = getPlot( plotName );

				if ( plot != null ) {
					plot.lastSymbolSize = size;
				}
			}
		}
	}

	// ensure a point is visible on the view
	void showPoint( double x, double y ) {
		// Acts only when the extent is current and the point is off-screen. In NONE mode a
		// recompute is forced only while the limits plot has fewer than 2 coordinates; otherwise
		// the current view is kept. The alert appears only in ALL_VISIBLE mode when its text was
		// set.
		if ( !limits && pointVisible( x, y ) == false ) {
			if ( limitsType == LimitsType.ALL_VISIBLE && changingScale != null ) {
				AndroidUtils.getInstance().displayAlertMsg( changingScale, true );
			}

			if ( limitsType == LimitsType.NONE ) {
				Plot plot = getPlot( limitsPlotName );

				if ( plot != null && plot.delegate.getNumCoordinates() < 2 ) {
					limits = true;
				}
			} else {
				limits = true;
			}
		}

		invalidate();
	}

	void showLastPoint() {
		// Uses the newest coordinate of the limits plot; nothing happens if that plot is missing
		// or empty.
		Plot plot = getPlot( limitsPlotName );

		if ( plot != null ) {
			int n = plot.delegate.getNumCoordinates();

			if ( n > 0 ) {
				showPoint( plot.delegate.getX( n-1 ), plot.delegate.getY( n-1 ));
			}
		}
	}

	// calculate scaling factor (view pixels per meter), either relative to
	// current view extent (if view has been moved), or relative to view
	// window bottom left and top right points
	private double getScaleFactor( boolean geographical ) {
		// Without geographical data the nominal scale is returned. Otherwise the view width in
		// pixels is divided by the RangeBearing range from vblhc to the world point at the
		// top-right pixel corner, with y passed as latitude and x as longitude.
		double scale = pos2pixsf;

		if ( geographical && vblhc != null ) {
			RangeBearing rangeBearing = new RangeBearing();
			Coordinate trhc = pixels2point( vwp, vhp );

			rangeBearing.calcRangeAndBearing( vblhc.y, vblhc.x, trhc.y, trhc.x );

			scale = vwp / rangeBearing.range;
		}

		return scale;
	}

	/**
	 * Builds one bounding box over all plots that have points and skips empty plots. If every plot
	 * is empty, the box collapses to (0,0).
	 */
	private void calcDataLimits() {
		if ( plots.size() > 0 ) {
			boolean first = true;
			double minX = 0, minY = 0, maxX = 0, maxY = 0;

			for ( HashMap.Entry<String, Plot> entry : plots.entrySet() ) {
				Plot plot = entry.getValue();

				if ( plot.delegate.getNumCoordinates() > 0 ) {
					if ( first ) {
						minX = plot.delegate.getMinimumX();
						minY = plot.delegate.getMinimumY();
						maxX = plot.delegate.getMaximumX();
						maxY = plot.delegate.getMaximumY();
						first = false;
					} else {
						if ( minX > plot.delegate.getMinimumX() ) {
							minX = plot.delegate.getMinimumX();
						}

						if ( minY > plot.delegate.getMinimumY() ) {
							minY = plot.delegate.getMinimumY();
						}

						if ( maxX < plot.delegate.getMaximumX() ) {
							maxX = plot.delegate.getMaximumX();
						}

						if ( maxY < plot.delegate.getMaximumY() ) {
							maxY = plot.delegate.getMaximumY();
						}
					}
				}
			}

			dblhc.x = minX;
			dblhc.y = minY;
			dtrhc.x = maxX;
			dtrhc.y = maxY;
		}
	}

	private void calcLimitsAllVisible() {
		if ( plots.size() > 0 ) {
			double dx = dblhc.x,
					    dy = dblhc.y,
					    tx = dtrhc.x,
					    ty = dtrhc.y;

			// Pads 25% of the data extent on each side. Example: x from 0 to 100 gives deltaX 25
			// and a range of -25 to 125. A zero extent, such as a single point, uses minBound
			// instead.
			double pad = 0.25;
			double deltaX = (tx - dx) * pad, deltaY = (ty - dy) * pad;
			double minX, maxX, minY, maxY;

			if ( Maths.doubleIsZero( deltaX ) ) {
				minX = dx - minBound;
				maxX = tx + minBound;
			} else {
				minX = dx - deltaX;
				maxX = tx + deltaX;
			}

			if ( Maths.doubleIsZero( deltaY )) {
				deltaY = minBound;
			}

			minY = dy - deltaY;
			maxY = ty + deltaY;

			double cdClientWidth = vwp;   // scaled client width for all positions
			double cdClientHeight = vhp;  // scaled client height for all positions

			double deltaWidth = maxX - minX;
			double deltaHeight = maxY - minY;

			double sf = cdClientWidth / deltaWidth;
			double sf1 = cdClientHeight / deltaHeight;

			// choose smaller scale factor to maximize scaled view
			if ( sf1 < sf ) {
				// Height limits the scale, so the x range is widened by width*(sf/sf1-1), half on
				// each side, to fill the view width.
				deltaWidth = (sf / sf1 * deltaWidth) - deltaWidth;
				minX -= deltaWidth / 2;
				sf = sf1;
			} else {
				// Width limits the scale, so the y range is widened to fill the height. Example:
				// data 150x100 m in a 300x400 px view gives sf=2 and sf1=4. deltaHeight becomes
				// 4/2*100-100=100 and minY drops by 50, so 200 m show vertically at 2 px/m.
				deltaHeight = (sf1 / sf * deltaHeight) - deltaHeight;
				minY -= deltaHeight / 2;
			}

			pos2pixsf = sf;

			if ( vblhc == null ) {
				vblhc = new Coordinate();
			}

			vblhc.x = minX;
			vblhc.y = minY;

			limits = false;
		}
	}

	/**
	 * Needs an existing origin. When the newest point is off-screen, vblhc is re-anchored at half
	 * the view's width and height in metres from that point, in the direction reversed from the
	 * view rotation. If the plot has no points, limits stays true so calcLimits falls back to
	 * all-visible.
	 */
	private void calcLimitsFollowPlot( Plot plot ) {
		if ( plot != null && vblhc != null ) {
			int n = plot.delegate.getNumCoordinates();

			if ( n > 0 ) {
				double x = plot.delegate.getX(n-1);
				double y = plot.delegate.getY(n-1);

				if ( pointVisible( x, y ) ==  false ) {
					Coordinate coord = new Coordinate( x, y, 0 );

					coord.offsetAndRotate( (vwp / pos2pixsf) / 2,
							       (vhp / pos2pixsf) / 2,
							       getRot() - 180 );  // reverse direction

					vblhc.x = coord.x;
					vblhc.y = coord.y;
				}

				limits = false;
			}
		}
	}

	/**
	 * The data box is refreshed first because calcLimitsAllVisible and dataVisible read it.
	 */
	private void calcLimits() {
		if ( plots.size() > 0 ) {
			// update extents
			calcDataLimits();

			if ( limitsType == LimitsType.ALL_VISIBLE ) {
				calcLimitsAllVisible();
			} else if ( limitsType == LimitsType.FOLLOW_PLOT ) {
				calcLimitsFollowPlot( getPlot( limitsPlotName ));

				// check for use all visible to ensure
				// view is set if no points on plot
				if ( limits ) {
					calcLimitsAllVisible();
				}
			} else if ( limitsType == LimitsType.NONE ) {
				if ( limits ) {
					calcLimitsAllVisible();
				}
			}
		}
	}

	private double getRot() {
		// Rotation is ignored in ALL_VISIBLE mode, so that view always stays north-up.
		return (limitsType != LimitsType.ALL_VISIBLE) ? rotation : 0;
	}

	void setRot( double rot ) {
		// Any rotation change forces the extent to be recalculated.
		rotation = rot;
		limits = true;

		invalidate();
	}

	void showDataName( boolean showName ) {
		if ( dataName != showName ) {
			dataName = showName;

			invalidate();
		}
	}

	void showZ( boolean show ) {
		if ( showZ != show ) {
			showZ = show;

			invalidate();
		}
	}

	void showScale( boolean show ) {
		if ( scale != show ) {
			scale = show;

			invalidate();
		}
	}

	void showNorthSign( boolean show ) {
		if ( northSign != show ) {
			northSign = show;

			invalidate();
		}
	}

	void setLimitsType( LimitsType type ) {
		// Requests no redraw and does not mark the extent stale; the new type applies at the next
		// recalculation.
		this.limitsType = type;
	}

	String getLimitsPlotName() {
		return limitsPlotName;
	}

	synchronized void setLimitsPlotName( String plotName ) {
		// Null or empty names are ignored, so once set the name cannot be cleared.
		if ( plotName != null && plotName.isEmpty() == false ) {
			this.limitsPlotName = plotName;
		}
	}

	/**
	 * Installs an explicit view and marks it current, so the next draw will not recompute it. No
	 * redraw is requested.
	 */
	void setLimits( double blhcX, double blhcY, double rot, double pixelsPerMetre ) {
		if ( vblhc == null ) {
			vblhc = new Coordinate();
		}

		vblhc.x = blhcX;
		vblhc.y = blhcY;
		rotation = rot;
		pos2pixsf = pixelsPerMetre;
		limits = false;
	}

	private boolean dataVisible() {
		// Tests the four corners of the data box, then whether the view origin lies within the
		// box's x span or y span.
		boolean visible = pointVisible( dblhc.x, dblhc.y );

		if ( !visible ) {
			visible = pointVisible( dtrhc.x, dblhc.y );
		}

		if ( !visible ) {
			visible = pointVisible( dtrhc.x, dtrhc.y );
		}

		if ( !visible ) {
			visible = pointVisible( dblhc.x, dtrhc.y );
		}

		// check if in quadrant (i.e. between top/bottom and left/right but not on top of data)
		if ( !visible ) {
			visible = ( ( vblhc.x > dblhc.x && vblhc.x < dtrhc.x ) ||
					            ( vblhc.y > dblhc.y && vblhc.y < dtrhc.y ) );
		}

		return visible;
	}

	// pan by given distance, optionally stopping when data disappears from view
	private void pan( double dx, double dy, boolean stopOnDataEscape ) {
		Coordinate save = new Coordinate( vblhc );
		double rot = getRot();

		// Pixel offsets are converted to metres and rotated with the view.
		vblhc.offsetAndRotate( dx/pos2pixsf, dy/pos2pixsf, rot);

		if ( stopOnDataEscape ) {
			// Undoes a move that took the data out of view.
			if ( !dataVisible() ) {
				vblhc.x = save.x;
				vblhc.y = save.y;
			}

			// give up?
			if ( !dataVisible()) {
				// If the data is still not visible at the restored position, a full recalculation
				// is requested for the next draw.
				limits = true;
			}
		}
	}

	private double getEventDistance( MotionEvent event ) {
		// Distance between the first two pointers; callers use it only when two or more pointers
		// are down.
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);

		return Math.sqrt( x * x + y * y );
	}

	private void addTouchHandler() {
		// move on touch
		setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				if ( vblhc != null ) {   // ensure calculated limits/scale etc
					double x = event.getX();
					double y = event.getY();

					// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match
					// for any finger.
					switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
						case MotionEvent.ACTION_DOWN:
							motionMode = MotionMode.CLICK;
							break;

						case MotionEvent.ACTION_POINTER_DOWN:
							motionDistance = getEventDistance( event );
							motionMode = MotionMode.ZOOM;
							break;

						case MotionEvent.ACTION_UP:
							motionMode = MotionMode.NONE;
							break;

						case MotionEvent.ACTION_POINTER_UP:
							motionMode = MotionMode.NONE;
							break;

						case MotionEvent.ACTION_MOVE:
							if ( event.getPointerCount() > 1 && motionMode == MotionMode.ZOOM ) {
								double distance = getEventDistance( event );
								// Ratio of the current to the previous finger spacing; 100 px to
								// 150 px multiplies the scale by 1.5. vblhc is unchanged, so
								// zooming is anchored at the bottom-left corner.
								double zoom = distance / motionDistance;

								pos2pixsf *= zoom;      // nominal zoom
								invalidate();

								motionDistance = distance;
							} else if ( motionMode == MotionMode.CLICK || motionMode == MotionMode.DRAG ) {
								// x is negated and y is not because pixel y runs downward. A
								// finger moving 10 px right gives dx=-10, so the content follows
								// the finger.
								pan( touch.x - x, y - touch.y, true ); // stop if data disappears
								invalidate();

								motionMode = MotionMode.DRAG;
							}

							break;
					}

					// remember next drag start point
					touch.x = x;
					// Updated on every event, so each move pans only by the delta since the
					// previous event.
					touch.y = y;
				}

				// Consumes every event so that move and up events keep arriving.
				return true;
			}
		} );
	}

	// clear all plots
	void clear() {
		// Empties each plot's coordinates but keeps the plots and their styles.
		if ( plots.size() > 0 ) {
			for ( HashMap.Entry<String, Plot> entry : plots.entrySet() ) {
				Plot plot = entry.getValue();

				plot.delegate.clear();
			}
		}

		invalidate();
	}

	private void plot( Canvas canvas ) {
		Plot plot = null;

		// The size is read at each draw, so conversions follow layout changes.
		vwp = getWidth();
		vhp = getHeight();

		if ( plots.size() > 0 ) {
			for ( HashMap.Entry<String, Plot> entry : plots.entrySet() ) {
				plot = entry.getValue();

				double prevX, prevY;
				int n = plot.delegate.getNumCoordinates();

				if ( n > 0 ) {
					// update view if required
					if ( limits ) {
						// calcLimits covers all plots and always clears limits when plots exist,
						// so it normally runs once per draw, at the first plot that has data.
						calcLimits();
					}

					for ( int i = 0; i < n; i++ ) {
						// get previous coordinate for label placement
						if ( i > 0 ) {
							prevX = plot.delegate.getX( i-1 );
							prevY = plot.delegate.getY( i-1 );
						} else {
							prevX = plot.delegate.getX( i );
							prevY = plot.delegate.getY( i );
						}

						drawPosition( canvas, plot,
								plot.delegate.getX( i ), plot.delegate.getY( i ), plot.delegate.getZ( i ),
								prevX, prevY, i, n );
					}
				}
			}

			if ( scale ) {
				Plot scalePlot = getPlot( limitsPlotName );

				if ( scalePlot != null ) {
					// The geographical flag comes from the last plot iterated and the colour from
					// the limits plot. No scale is drawn if that plot does not exist.
					Scale.drawScale( canvas, paint, getScaleFactor( plot.delegate.geographicals() ),
							scalePlot != null ? scalePlot.colour : Color.GREEN );
				}
			}

			if ( northSign ) {
				GUIUtils.drawNorthSign( canvas, paint, vwp, vhp, getRot() );
			}
		} else if ( noData != null ) {
			// With no plots, the alert is repeated on every draw if its text is set.
			AndroidUtils.getInstance().displayAlertMsg( noData, true );
		}
	}

	/**
	 * One named series: its coordinate source, its symbol style, and a separate colour and size
	 * for its newest position.
	 */
	class Plot {
		String name = null;
		CoordinateCacheDelegate delegate = null;
		GUIUtils.Symbol symbolType;
		int symbolSize, colour,
				    lastSymbolSize, lastColour;

		/**
		 * Defaults are green crosses of size 16, with a red last position.
		 */
		Plot( String name, CoordinateCacheDelegate delegate ) {
			this.name = name;
			this.symbolType = GUIUtils.Symbol.CROSS;
			this.symbolSize = 16;
			this.lastSymbolSize = 16;
			this.colour = Color.GREEN;
			this.lastColour = Color.RED;
			this.delegate = delegate;
		}

		Plot( String name, GUIUtils.Symbol symbolType, int symbolSize, int colour, int lastColour,
		      CoordinateCacheDelegate delegate ) {
			this.name = name;
			this.symbolType = symbolType;
			this.symbolSize = symbolSize;
			// The last symbol starts at the normal size until setLastSymbolSize changes it.
			this.lastSymbolSize = symbolSize;
			this.colour = colour;
			this.lastColour = lastColour;
			this.delegate = delegate;
		}
	}

	/**
	 * Static, so all PlanView instances share one set of plots.
	 */
	private static Map<String, Plot> plots;

	private Plot getPlot( String plotName ) {
		Plot plot = null;

		if ( plotName != null && plots.containsKey( plotName )) {
			plot = plots.get( plotName );
		}

		return plot;
	}

	void addPlot( String name, GUIUtils.Symbol symbolType, int symbolSize, int colour, int lastColour,
	              CoordinateCacheDelegate delegate ) {
		// A null name is stored under "Default". An existing key is kept, and the new delegate and
		// style are ignored.
		String key = (name != null) ? name : "Default";

		if ( !plots.containsKey( key )) {
			plots.put( key, new Plot( key, symbolType, symbolSize, colour, lastColour, delegate ) );
		}

		// The first added plot becomes the limits plot, but the raw name is passed on, so a null
		// name leaves it unset.
		if ( limitsPlotName == null ) {
			setLimitsPlotName( name );
		}
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		plot( canvas );
	}

	void setText( String changingScaleText, String noDataText ) {
		// Null texts disable the matching alerts.
		changingScale = changingScaleText;   // message shown when the view has to change scale
		noData = noDataText;
	}
}
