/*
 * Builds a projected kilometre grid from a GridDefinitionConfig and places lightning records on
 * it. Each configuring constructor first validates the configuration. It then gets a MapProjection
 * from the factory, and setXYbounds projects the four lat/lon corners and snaps them outward to
 * multiples of the box size to set xmin..ymax and nx, ny. Only after that does the constructor
 * allocate the row-major byte matrix. convertDffToXDff later projects each dff and derives integer
 * cell indices from those bounds, and setByteAt writes a value into a cell. The no-argument
 * constructor leaves the grid with no projection and no geometry.
 */
package com.landetia.futureltng.futureltnggriddefinition;

import com.landetia.formats.dff;
import com.landetia.formats.xDff;
import com.landetia.futureLtng.util.ConfigException;
import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.linear.RealVector;

public class Grid {

	   /**
	    * WGS84 ellipsoid semi-axes in km; DTOR converts degrees to radians, and KESQRD equals
	    * (WGS84_MINOR/WGS84_MAJOR) squared.
	    */
	   public static  final double WGS84_MAJOR = 6378.137;
	   public static  final double WGS84_MINOR = 6356.752;
	   public static  final double DTOR = 0.01745329252;
	   public static  final double KE = 0.99664714;            //  ellipsoidal flattening
	   public static  final double KESQRD = 0.993305522;       //  flattening squared
	   public static  final double CA_E1 = 0.006694478;          //  first eccentricity squared 
	   public static  final double CA_E2 = 0.006689228;          //  second eccentricity squared
	   public static  final double CA_CC = (6399.594);           //  constant used in computing e2
	   public static  final double PIover2 = 1.570796327;
	   public static  final double PIover4 = 0.7853981634;
	   public static  final double TWOPI = 6.283185307;

	   /**
	    * One byte per cell in row-major order: cell (ix, iy) sits at iy*nx + ix, so the length is
	    * nx*ny.
	    */
	   protected  byte[] mtx;
	    /**
	     * Static, so every Grid shares it. Each constructor replaces it with a new zeroed array
	     * sized for the grid being built, so its length matches only the most recently constructed
	     * grid.
	     */
	    protected  static byte[] allZeroes;
	   
	   private  GridDefinitionConfig cfg;
	   private  MapProjection mapProj;

	   /**
	    * Set by setXYbounds, or nx and ny by the box-count constructor; nx and ny are -1 after the
	    * no-argument constructor.
	    */
	   Integer nx, ny;
	   Double xmin,xmax,ymin,ymax;

	   public byte[] getMtx() {
	      return mtx;
	   }

	   /**
	    * Returns false without writing when either index is outside 0..n-1, which also covers
	    * out-of-range indices from convertDffToXDff. Example: with nx = 6, (2, 3) writes mtx[20].
	    */
	   public boolean setByteAt(int indxX, int indxY, byte value) {
		   int indx;
		      if( indxX < 0 || indxX >= nx || indxY < 0 || indxY >= ny ) {
		         return false;
		      }
		      indx = ( indxY * nx ) + indxX;
		      mtx[indx] = value;
		      return true;
	   }

	   public GridDefinitionConfig getCfg()
	   {
	      return cfg;
	   }
	   
	   public void setCfg(GridDefinitionConfig c)
	   {
	      cfg = c;
	   }

	   public Integer getNx()
	   {
	      return nx;
	   }
	   public Integer getNy()
	   {
	      return ny;
	   }
	   public Double getXmin()
	   {
	      return xmin;
	   }
	   public Double getYmin()
	   {
	      return ymin;
	   }
	   public Double getXmax()
	   {
	      return xmax;
	   }
	   public Double getYmax()
	   {
	      return ymax;
	   }
	   public MapProjection getMapProj() { return mapProj; }


	   /**
	    * nx and ny of -1 mark a grid without geometry and projection. convertDffToXDff then skips
	    * the x, y and index computation.
	    */
	   public Grid()
	   {
	      mtx = new byte[1];
	      allZeroes = new byte[1];
	      nx = -1;
	      ny = -1;
	   }
	   
	   /**
	    * Uses the standard parallels carried in the configuration itself.
	    */
	   public Grid(GridDefinitionConfig conf) throws GridDefCfgException
	   {
	      this(conf,conf.getStandardParallels());
	   }
	   /**
	    * The order matters: validation throws before anything is built, setXYbounds reads both cfg
	    * and mapProj so they must be set first, and the matrix sizes depend on nx and ny from
	    * setXYbounds.
	    */
	   public Grid(GridDefinitionConfig conf, List<Float> standardParallels) throws GridDefCfgException
	   {
	      configOK(conf,standardParallels);   // confirm configuration adequate
	      // read the config object and build the grid

	      cfg = conf;
	      mapProj = MapProjectionFactory.getInstance(conf.getProjection(), standardParallels,conf.getCentralLonDeg());
	      setXYbounds();

	      // get the number of nodes at this density and create memory for that
	      mtx = new byte[nx*ny];

	      allZeroes = new byte[nx*ny];
	   }
	   /**
	    * A square grid with the given box count. The km bounds come from the configuration, then
	    * nx and ny are set to the box count.
	    */
	   public Grid(GridDefinitionConfig conf,int numOfGridBoxes) throws GridDefCfgException
	   {
	      configOK(conf,conf.getStandardParallels());   // confirm configuration adequate

	      // This check runs after configOK, so a bad configuration is reported before a bad box
	      // count.
	      if( numOfGridBoxes <= 0 )
	         throw new GridDefCfgException("# of grid boxes must be a positive integer");

	      cfg = conf;
	      mapProj = MapProjectionFactory.getInstance(conf.getProjection(), conf.getStandardParallels(),conf.getCentralLonDeg());
	      setXYbounds();

	      // These overwrite the counts from setXYbounds, so the effective cell width becomes (xmax
	      // - xmin)/numOfGridBoxes, which convertDffToXDff uses, rather than the configured box
	      // size.
	      nx = numOfGridBoxes;
	      ny = numOfGridBoxes;

	      // get the number of nodes at this density and create memory for that
	      mtx = new byte[nx*ny];
	      allZeroes = new byte[nx*ny];
	   }

	   /**
	    * Never returns false: it either returns true or throws, wrapping the ConfigException.
	    */
	   public  boolean configOK(GridDefinitionConfig conf, List<Float> standardParallels) throws GridDefCfgException {
	       try {
	          ConfigUtils.validateGridDefinitionConfig(conf,standardParallels);
	          return true;
	       } catch( ConfigException ce ) {
	          throw new GridDefCfgException(ce);
	       }
	    }


	   // Calculate minimum and maximum x and y values to be used in clipping data
	   private void setXYbounds() { 
	      RealVector XYlowerLeft, XYupperRight, XYupperLeft,XYlowerRight;
	    
	      double dxy;   
	      double missingFracXLL,missingFracYLL,roundedXLL,roundedYLL;
	      double missingFracXLR,missingFracYLR,roundedXLR,roundedYLR;
	      double missingFracXUR,missingFracYUR,roundedXUR,roundedYUR;
	      double missingFracXUL,missingFracYUL,roundedXUL,roundedYUL;

	      // convert corner coordinates to kmXY coordinates using projection object
	      XYlowerLeft = mapProj.convertLatLonToXY(cfg.getOverallMinLatDeg(),cfg.getOverallMinLonDeg());
	      XYupperRight = mapProj.convertLatLonToXY(cfg.getOverallMaxLatDeg(),cfg.getOverallMaxLonDeg());
	      XYupperLeft = mapProj.convertLatLonToXY(cfg.getOverallMaxLatDeg(),cfg.getOverallMinLonDeg());
	      XYlowerRight = mapProj.convertLatLonToXY(cfg.getOverallMinLatDeg(),cfg.getOverallMaxLonDeg());
	      // snap requested corner coords to a grid-aligned perimeter, extending if needed
	         dxy = (double) cfg.getGridBoxSizeKm();
	         	// Lower bounds are floored to a multiple of dxy. Example with dxy = 10: x = 23
	         	// gives fraction 0.3 and 20. x = -23 truncates to -2, so 7 more is subtracted,
	         	// giving -30. A negative x already on a multiple, such as -20, has fraction 0 and
	         	// moves down a full box to -30.
	         	Double xTrunc = XYlowerLeft.getEntry(0)/dxy;
	         	Integer ixTrunc = xTrunc.intValue();
	    		 missingFracXLL = dxy*(1.0f - Math.abs((double)xTrunc-ixTrunc)); 
	         if(xTrunc < 0) {roundedXLL = XYlowerLeft.getEntry(0) - missingFracXLL;}
	         else roundedXLL = XYlowerLeft.getEntry(0) - (Math.abs((double)xTrunc-ixTrunc)*dxy);

	         xTrunc = XYupperLeft.getEntry(0)/dxy;
	         ixTrunc = xTrunc.intValue(); 
	         missingFracXUL = dxy*(1.0f - Math.abs((double)xTrunc-ixTrunc));
	         if(xTrunc < 0) {roundedXUL = XYupperLeft.getEntry(0) - missingFracXUL;}
	         else roundedXUL = XYupperLeft.getEntry(0) - (Math.abs((double)xTrunc-ixTrunc)*dxy);

	         // The two west corners can project to different x, as in a conic projection, so the
	         // smaller one is taken to cover both.
	         if(roundedXLL < roundedXUL) {
	        	 xmin = roundedXLL;
	        	 }
	         else xmin = roundedXUL;

	         // ymin comes the same way from the two lower corners.
	         Double yTrunc = XYlowerLeft.getEntry(1)/dxy;
	         Integer iyTrunc = yTrunc.intValue();
	         missingFracYLL = dxy*(1.0f - Math.abs((double)yTrunc-iyTrunc)); 
	         if(yTrunc < 0) {roundedYLL = XYlowerLeft.getEntry(1) - missingFracYLL;}
	         else roundedYLL = XYlowerLeft.getEntry(1) - (Math.abs((double)yTrunc-iyTrunc)*dxy);

	         yTrunc = XYlowerRight.getEntry(1)/dxy;
	         iyTrunc = yTrunc.intValue();
	         missingFracYLR = dxy*(1.0f - Math.abs((double)yTrunc-iyTrunc)); 
	         if(yTrunc < 0) {roundedYLR = XYlowerRight.getEntry(1) - missingFracYLR;}
	         else roundedYLR = XYlowerRight.getEntry(1) - (Math.abs((double)yTrunc-iyTrunc)*dxy);

	        if(roundedYLR < roundedYLL){ ymin = roundedYLR;}
	        else ymin = roundedYLL;

	        // Upper bounds are raised to a multiple of dxy: x = 23 gives 30, and x = -23 gives
	        // -20. A nonnegative x already on a multiple, such as 20, gains a full box and becomes
	        // 30.
	        xTrunc = XYlowerRight.getEntry(0)/dxy;
	        ixTrunc = xTrunc.intValue();
	        missingFracXLR = dxy*(1.0f - Math.abs((double)xTrunc-ixTrunc)); 
	        if(xTrunc >= 0) {roundedXLR = XYlowerRight.getEntry(0) + missingFracXLR;}
	        else roundedXLR = XYlowerRight.getEntry(0) + (Math.abs((double)xTrunc-ixTrunc)*dxy);

	        xTrunc = XYupperRight.getEntry(0)/dxy;
	        ixTrunc = xTrunc.intValue();
	        missingFracXUR = dxy*(1.0f - Math.abs((double)xTrunc-ixTrunc)); 
	        if(xTrunc >= 0) {roundedXUR = XYupperRight.getEntry(0) + missingFracXUR;}
	        else roundedXUR = XYupperRight.getEntry(0) + (Math.abs((double)xTrunc-ixTrunc)*dxy); 

	        if(roundedXLR > roundedXUR) { xmax = roundedXLR; }
	        else xmax = roundedXUR;

	        yTrunc = XYupperLeft.getEntry(1)/dxy;
	        iyTrunc = yTrunc.intValue();
	        missingFracYUL = dxy*(1.0f - Math.abs((double)yTrunc-iyTrunc)); 
	        if(yTrunc >= 0) {roundedYUL = XYupperLeft.getEntry(1) + missingFracYUL;}
	        else roundedYUL = XYupperLeft.getEntry(1) + (Math.abs((double)yTrunc-iyTrunc)*dxy);



	        yTrunc = XYupperRight.getEntry(1)/dxy;
	        iyTrunc = yTrunc.intValue();
	        missingFracYUR = dxy*(1.0f - Math.abs((double)yTrunc-iyTrunc)); 
	        if(yTrunc >= 0) {roundedYUR = XYupperRight.getEntry(1) + missingFracYUR;}
	        else roundedYUR = XYupperRight.getEntry(1) + (Math.abs((double)yTrunc-iyTrunc)*dxy);

	        if(roundedYUR > roundedYUL) { ymax = roundedYUR;}
	        else ymax = roundedYUL;

	        //recalc number of bins
	        Double dnx = (xmax - xmin)/(cfg.getGridBoxSizeKm()); 
	        // The bounds are whole multiples of the box size, so rounding removes floating error.
	        nx = (int) Math.round(dnx);
	        // Example: xmin -30, xmax 30 and box size 10 give nx = 6.
	        Double dny = (ymax - ymin)/(cfg.getGridBoxSizeKm());
	        ny = (int) Math.round(dny);

	   }

	   //
	   // Convert a List<dff> to a List<xDff>.
	   // Method adds nominal x,y coordinate information and grid indices
	   public List<xDff> convertDffToXDff(List<dff> in) {

	      // Output keeps input order, with one xDff per dff.
	      List<xDff> lxdf = new ArrayList<>();
	      RealVector xy;
	      Double dx,dy;

	      Iterator<dff> idff = in.iterator();
	      while( idff.hasNext() ) {
	         dff d = idff.next();

	         xDff xd = new xDff(d);
	            boolean inGrid = true;
	         // mapProj is null only after the no-argument constructor; x and y then stay as the
	         // xDff constructor set them.
	         if( mapProj != null ) {
	            xy = mapProj.convertLatLonToXY(d.getLat(),d.getLon());  
	            xd.setX((float) xy.getEntry(0));
	            xd.setY((float) xy.getEntry(1));
	         }
	  
	         if( nx != -1 && ny != -1 ) {
	            // The divisor is the actual cell width, which differs from the box size after the
	            // box-count constructor. Example: xmin -30, width 10, x = -4 gives 2.6.
	            dx = (xd.getX()-xmin)/((xmax-xmin)/nx);
	            dy = (xd.getY()-ymin)/((ymax-ymin)/ny);
	            // intValue truncates toward zero, so a point just below xmin still gets index 0.
	            // Indices are not range-checked here.
	            int ix = dx.intValue();
	            int iy = dy.intValue();
	            xd.setIndxX(ix);
	            xd.setIndxY(iy);
	         }

	         if( inGrid ) {
	            lxdf.add(xd);
	         }
	      }
	      return lxdf;
	   }



	   }
