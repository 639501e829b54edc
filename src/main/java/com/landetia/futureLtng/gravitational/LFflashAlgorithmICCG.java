package com.landetia.futureLtng.gravitational;

import com.landetia.futureLtng.util.FlashInitPt;
import com.landetia.lightning.ld.LD;

import java.util.ArrayList;
import java.util.List;

/**
 * Algorithm to group low frequency (LF) lightning detections into flashes.
 * 
 * Each detection is either added to the closest existing flash that is
 * within the allowed time and distance limits, or starts a new flash.
 * Detections between the nominal and the maximum distance are only added
 * when their location error ellipse intersects the ellipse of the flash head.
 */
public class LFflashAlgorithmICCG {

    private static final long   MAX_FLASH_DURATION_NSEC      = 1000000000; //1.0   sec
    private static final boolean ALLOW_MIXED_POLARITY_CGS    = true;
    private static final boolean USE_BEST_POSITION           = false;
    private static final boolean USE_LARGEST_AMPLITUDE       = false;

    private static final long MAX_INTERPULSE_INTERVAL_HYBRID = 500000000; //500 msec
    private static final long MAX_INTERPULSE_INTERVAL_IC     = 500000000; //500 msec
    private static final long MAX_INTERSTROKE_INTERVAL_CG    = 500000000; //500 msec

    private static final double NOMINAL_DISTANCE_CG_KM         = 10.0; // km
    private static final double MAX_DISTANCE_CG_KM             = 50.0;
    private static final double ELLIPSE_SCALING_FACTOR_CG      = 1.0;

    private static final double NOMINAL_DISTANCE_IC_KM         = 20.0;
    private static final double MAX_DISTANCE_IC_KM             = 50.0;
    private static final double ELLIPSE_SCALING_FACTOR_IC      = 1.0;

    private static final double NOMINAL_DISTANCE_HYBRID_KM     = 20.0; // km
    private static final double MAX_DISTANCE_HYBRID_KM         = 50.0;

    private static final double DTOR                           = 0.01745329252;
    private static final double PI_OVER_2                      = 1.570796327;
    
    private static final double IMAGINARY_TOLERANCE            = 1.0e-6;  // tolerance for treating a root as real

    /**
     * Shared by process and ellipseEllipseIntersection, which both set new points on it before
     * each calculation, so one instance must not run two calls to process at once.
     */
    private final AzimuthalEquidistantEarthModel earthMdl = new AzimuthalEquidistantEarthModel();

    /**
     * Instantiates a new LF flash algorithm.
     */
    public LFflashAlgorithmICCG()
    {
    }

    /**
     * Processes an input of individual detections into a list of flashes.
     * No assumptions are made about the detections.
     * 
     * @param in
     *            a list of individual detections
     * @return a list of flashes
     */
    public List<FlashInitPt> process(List<LD> in) {

        List<FlashInitPt> flashes = new ArrayList<FlashInitPt>();
        
        //For every LD object in the input list: 
        for (LD ld : in)
        {
            boolean isIC        = ld.isCloud();
            long    ldTime      = ld.getTimeNanos();
            double  ldLat       = ld.getLatDeg();
            double  ldLon       = ld.getLonDeg();

            //If we have a brand new flash instance, we need to get the
            //first LD to initialise it
            if (flashes.isEmpty())
            {
                FlashInitPt fip = new FlashInitPt(ld);
                flashes.add(fip);
                continue;
            }
            
            //Initialise other loop variables
            FlashInitPt closestFlash = null;
            double closestKm = Double.MAX_VALUE;

            // Every flash created so far is rescanned for each detection, so the work grows with
            // the number of flashes.
            for(FlashInitPt f: flashes)
            {
                boolean hasNoCGs = (f.getNumCG() == 0);
                boolean hasNoICs = (f.getNumIC() == 0);
                
                LD headCG = (LD) f.get1stCG();
                LD headIC = (LD) f.get1stIC();
                
                if(hasNoCGs && hasNoICs)
                {
                    // This should never happen
                    System.err.print("empty flash is not valid\n");
                    continue;
                }
                
                long oldestTime = 0;
                
                // The flash start is the earlier of its first CG and first IC times.
                if(headCG != null && headIC != null)
                {
                    long oldestIC = headIC.getTimeNanos();
                    long oldestCG = headCG.getTimeNanos();
                    
                    if(oldestCG < oldestIC)
                    {
                        oldestTime = oldestCG;
                    }
                    else
                    {
                        oldestTime = oldestIC;
                    }
                }
                else if(headCG != null)
                {
                    oldestTime = headCG.getTimeNanos();
                }
                else if(headIC != null)
                {
                    oldestTime = headIC.getTimeNanos();
                }
                
                //Remember that flash start time corresponds to the time of the
                //oldest constituent LD.  
                long nsecTimeDiff = ldTime - oldestTime;
                
                //If an LD is not within the max flash duration since the time 
                //of the oldest constituent LD, it is not a candidate:
                if (nsecTimeDiff >= MAX_FLASH_DURATION_NSEC)
                {
                    continue;
                }
                
                //Use hybrid rules?
                boolean useHybridRules = false;
                // Hybrid rules apply when the flash has none of the detection's type. Because
                // empty flashes are skipped above, the other type's count is then at least 1.
                if( ( hasNoCGs && !isIC) ||
                    ( hasNoICs &&  isIC))
                {
                    //The flash currently being considered contains only one
                    //type of LD (CG or IC) but we're trying to create a hybrid. 
                    useHybridRules = true;
                }
                
                //Figure out which LD is the candidate for joining (based on 
                //type (CG/IC) and availability) and get its last time tag:
                long            tailTime = 0;
                LD headOfFlash = null;
                
                if(useHybridRules)
                {
                    //If we're here, we're trying to make a hybrid flash, so we
                    //measure from the first LD of the other type already in
                    //the flash:
                    if(isIC)
                    {
                        headOfFlash = headCG;
                        
                        int nCG         = f.getNumCG();
                        // nCG is at least 1 here, because the flash is non-empty and has no ICs.
                        // The tail time is the last CG time listed.
                        tailTime        = (Long) f.getCGtimes().get(nCG-1);
                    }
                    else
                    {
                        headOfFlash = headIC;
                        
                        int nIC         = f.getNumIC();
                        tailTime        = (Long) f.getICtimes().get(nIC-1);
                    }
                }
                else
                {
                    //We're not making a hybrid, so we measure from the first 
                    //LD of the same type as the LD that we're considering for
                    //insertion:
                    if(isIC)
                    {
                        headOfFlash = headIC;
                    
                        int nIC         = f.getNumIC();
                        // hasNoICs is false on this path, so nIC is at least 1.
                        tailTime        = (Long) f.getICtimes().get(nIC-1);
                    }
                    else
                    {
                        headOfFlash = headCG;
                    
                        int nCG         = f.getNumCG();
                        tailTime        = (Long) f.getCGtimes().get(nCG-1);
                    }
                }
                
                //We want to make sure that there was a legitimate head to the
                //flash:
                if(headOfFlash == null)
                {
                    //This is a non-valid case, so we continue onto the next
                    //flash to consider:
                    continue;
                }
                
                //We have a valid flash head, so continue with rules check:
                double          headLat         = headOfFlash.getLatDeg();
                double          headLon         = headOfFlash.getLonDeg();
                long            interval        = ldTime - tailTime;
                
                // Despite the name, this flag is set only by the time gap since the last detection
                // of the chosen type. All three limits are strict at 500 ms.
                boolean validDist = false;
                
                if(useHybridRules)
                {
                    // Flash type will be Hybrid...
                    // The candidate flash's driving LD and the parameter LD 
                    // must be of opposite types. 
                    if (interval < MAX_INTERPULSE_INTERVAL_HYBRID)
                    {
                        validDist = true;
                    }
                    
                }
                else if (isIC)
                {
                    // Flash type will be IC...
                    // The candidate flash's driving LD and the param LD must  
                    // be of the same types.
                    if (interval < MAX_INTERPULSE_INTERVAL_IC)
                    {
                        validDist = true;
                    }
                }
                else
                {
                    // Flash type will be CG...
                    // The candidate flash's driving LD and the param LD must  
                    // be of the same types.
                    if (interval < MAX_INTERSTROKE_INTERVAL_CG)
                    {
                        validDist = true;
                    }
                }
                
                //If the LD is not within a legitimate timing distance from the 
                //currently considered flash, it is not a candidate: 
                if (!validDist)
                {
                    continue;
                }

                //We're still here, so we'd have to calculate a distance.  Calculate the distance 
                //in the azimuthal equidistant projection from the flash head
                //to the parameter LD.
                earthMdl.setTwoPoints(
                        (float)headLat, (float)headLon, 0.0f,
                        (float)ldLat  , (float)ldLon  , 0.0f);
                earthMdl.calculate();
                double distKm = earthMdl.getDistance();
                
                //Again, check if it outside the legit range relative to whether
                //we're considering a uniform- or mixed-type flash:
                if(useHybridRules)
                {
                    //If the interpulse distance is not within hybrid-flash 
                    //range, it is not a candidate:
                    if(distKm > MAX_DISTANCE_HYBRID_KM)
                    {
                        continue;
                    }
                }
                else if(isIC)
                {
                    //It's an IC and the IC-flash parameters are out of range:
                    if(distKm > MAX_DISTANCE_IC_KM)
                    {
                        continue;
                    }
                }
                else
                {
                    //It's a CG and the CG-flash parameters are out of range:
                    if(distKm > MAX_DISTANCE_CG_KM)
                    {
                        continue;
                    }
                }
                
                if( closestFlash == null)
                {
                    closestFlash = f;
                    closestKm    = distKm;
                }
                else
                {
                    // Strict comparison: on equal distance the flash created earlier is kept.
                    if(distKm < closestKm)
                    {
                        closestFlash = f;
                        closestKm    = distKm;
                    }                    
                }
            }
            
            if(closestFlash == null)
            {
                // No flash has been found, so its time for a new one
                FlashInitPt fip = new FlashInitPt(ld);
                flashes.add(fip);
            }
            else
            {
                //Decide whether the LD joins the closest flash found:
                boolean hasNoCGs = closestFlash.getNumCG() == 0;
                boolean hasNoICs = closestFlash.getNumIC() == 0;
                boolean useHybridRules = false;
                if( ( hasNoCGs && !isIC) ||
                    ( hasNoICs &&  isIC))
                {
                    //The flash currently being considered contains only one
                    //type of LD (CG or IC) but we're trying to create a hybrid. 
                    useHybridRules = true;
                }
                
                // Inclusive limits: exactly 20 km (hybrid, IC) or 10 km (CG) joins directly.
                if(useHybridRules)
                {
                    //If we're here, we're trying to make a hybrid flash:
                    if(closestKm <= NOMINAL_DISTANCE_HYBRID_KM)
                    {
                        //We're within the legit range for a hybrid:
                        if(isIC)
                        {
                            closestFlash.addICpulse(ld);
                        }
                        else
                        {
                            closestFlash.addCGstroke(ld);
                        }
                        //Done
                        continue;
                    }
                }
                else if(isIC)
                {
                    //It's an IC and the IC-flash parameters are within range:
                    if(closestKm <= NOMINAL_DISTANCE_IC_KM)
                    {
                        closestFlash.addICpulse(ld);
                        //Done
                        continue;
                    }
                }
                else
                {
                    //It's a CG and the CG-flash parameters are within range:
                    if(closestKm <= NOMINAL_DISTANCE_CG_KM)
                    {
                        closestFlash.addCGstroke(ld);
                        //Done
                        continue;
                    }
                }
                
                //We're here if there's more work to do:  The interpulse 
                //distance is within the range of nominal to max.
                //We have to figure out if the two candidate objects are
                //roughly in the same space in order to combine them.  To do
                //this, we start with the first element of the candidate flash:
                LD headOfFlash = null;
                // A mixed flash receiving an IC keeps scl at this initial 1.0.
                double  scl   = 1.0;
                if ( (hasNoCGs) && (!hasNoICs) )
                {
                    //IC-only flash, so measure from its first IC:
                    headOfFlash = (LD) closestFlash.get1stIC();
                    scl   = ELLIPSE_SCALING_FACTOR_IC;
                }
                else if ( (!hasNoCGs) && (hasNoICs) )
                {
                    //CG-only flash, so measure from its first CG:
                    headOfFlash = (LD) closestFlash.get1stCG();
                    scl   = ELLIPSE_SCALING_FACTOR_CG;
                }
                //Mixed flash: measure from the first LD of the same type.
                else if(isIC)
                {
                    headOfFlash = (LD) closestFlash.get1stIC();
                }
                else
                {
                    headOfFlash = (LD) closestFlash.get1stCG();
                    scl   = ELLIPSE_SCALING_FACTOR_CG;
                }
                
                //Check to see if parameter LD ellipse intersects with flash 
                //head ellipse:
                if(headOfFlash != null)
                {
                    boolean intsct = ellipseEllipseIntersection(headOfFlash, ld, scl);
                    if(intsct)
                    {
                        if(isIC)
                        {
                            closestFlash.addICpulse(ld);
                        }
                        else
                        {
                            closestFlash.addCGstroke(ld);
                        }
                    }
                    else
                    {
                        //If the ellipses don't intersect, we're adding a brand
                        //spankin' new flash:
                        FlashInitPt fip = new FlashInitPt(ld);
                        flashes.add(fip);
                    }
                }
                else
                {
                    //This really shouldn't happen since it would mean that the 
                    //flash exists and that it has no ICs or CGs.
                    System.err.print("flash alg line 279 - why are we here??\n");
                    FlashInitPt fip = new FlashInitPt(ld);
                    flashes.add(fip);
                }

            }
        }
        
        // Flashes are in creation order. Detections are joined in input order, and nothing here
        // sorts by time.
        return flashes;
    }
    
    private boolean ellipseEllipseIntersection(LD head, LD tail, double scl)
    {
        //Checks whether the error ellipses of the two LDs, scaled by scl,
        //intersect.
        
        //Get the x/y coordinates of one location in 
        //azimuthal equidistant projection to another.  Use the first lat/lons
        //as the (0,0) focus and get the x/y for the second lat/lon:
        earthMdl.setTwoPoints(
                (float)head.getLatDeg(), (float)head.getLonDeg(), 0.0f,
                (float)tail.getLatDeg(), (float)tail.getLonDeg(), 0.0f);
        earthMdl.calculate();

        List<Double> xy = earthMdl.getXY();
        double x = xy.get(0).doubleValue();
        double y = xy.get(1).doubleValue();
        // The head sits at the origin, so R is the distance between the two ellipse centres.
        double R = Math.sqrt( (x * (x) + (y * (y))) );

        double headSMA = head.getSemiMajorEllipseKm() * scl;
        double headSmi = head.getSemiMinorEllipseKm() * scl;
        // pi/2 minus the given angle. An input of 0 puts the major axis along +y, and an input of
        // pi/2 puts it along +x.
        double headAng = -1.0*(head.getEllipseAngleRad()-PI_OVER_2);
        
        double tailSMA = tail.getSemiMajorEllipseKm() * scl;
        double tailSmi = tail.getSemiMinorEllipseKm() * scl;
        double tailAng = -1.0*(tail.getEllipseAngleRad()-PI_OVER_2); 
        
        //Initialise intermediate variables:
        double[] f   = new double[5];
        double[] fp  = new double[4];
        double[] fpp = new double[3];
        double xsMin = Double.MAX_VALUE;
        double xsMax = -1.0*Double.MAX_VALUE;
        
        //  Early out check to see if ellipses contact
        //  If R>SMA1+SMA2=> no contact
        if(R > (headSMA + tailSMA))
        {
            return false;
        }

        //  Early out check to see if tail contains head ellipse in x direction
        double edgeTail = ellipseEdgeDistance(tailSMA, tailSmi, tailAng, x, y, 0.0, 0.0);
        if(edgeTail > R)
        {
            return true;
        }

        //  Early out check to see if head contains tail ellipse in x direction
        double edgeHead = ellipseEdgeDistance(headSMA, headSmi, headAng, 0.0, 0.0, x, y);
        if(edgeHead > R)
        {
            return true;
        }

        //  Early out check to see if R<(SMi1+SMi2)=> contact due to SMi axes
        if(R < (headSmi + tailSmi))
        {
            return true;
        }
        
        //create ellipse polynomial coefficients
        double[] Aco = polynomialCoef(headSMA, headSmi, headAng, 0.0, 0.0);
        double[] Bco = polynomialCoef(tailSMA, tailSmi, tailAng, x, y);
        
        //Build coefficients for quartic equation describing the intersection of
        //head and tail:
        //Fourth order term:
        double L4rt = -0.5 * Bco[1] * (Aco[1] / Aco[2]) + 0.25 * Bco[2] * (Aco[1] / Aco[2]) * (Aco[1] / Aco[2])
              + 0.25 * Bco[2] / (Aco[2] * Aco[2]) * ((Aco[1] * Aco[1]) - (4.0 * Aco[2] * Aco[0]))
              + Bco[0];
        double L4   = L4rt * L4rt;
        
        //Coefficient of 3rd order term:
        double L3a = 2.0* (0.25 * Bco[2] / (Aco[2] * Aco[2]) 
                     * ((2.0 * Aco[4] * Aco[1]) - (4.0 * Aco[2] * Aco[3])) 
                     + (-0.5 * Bco[1] * (Aco[4] / Aco[2])) 
                     + (Bco[3]) + (0.5 * Bco[2] * Aco[4] * Aco[1] / (Aco[2] * Aco[2]))
                     + (-0.5*Bco[4]*(Aco[1]/Aco[2])) );
        
        double L3b = -0.5 * Bco[1] * (Aco[1] / Aco[2]) + 0.25 * Bco[2] * (Aco[1] / Aco[2]) * (Aco[1] / Aco[2])
              + 0.25 * Bco[2] / (Aco[2] * Aco[2]) * ((Aco[1] * Aco[1]) - (4.0 * Aco[2] * Aco[0]))
              + Bco[0];
        double L3 = L3a * L3b;
        
        //Term for 2nd order coefficient:
        double L2a = 2.0 * ( 0.25 * Bco[2] / (Aco[2] * Aco[2]) 
                     * ( ((Aco[4] * Aco[4])) - (4.0 * Aco[2] * Aco[5]) ) 
                     + Bco[5] 
                     + (0.25 * Bco[2] * (Aco[4]/Aco[2]) * (Aco[4]/Aco[2])) 
                     + (-0.5*Bco[4]*(Aco[4]/Aco[2])) );
        
        double L2b = -0.5 * Bco[1] * (Aco[1] / Aco[2]) + 0.25 * Bco[2] * (Aco[1] / Aco[2]) * (Aco[1] / Aco[2])
                   + 0.25 * Bco[2] / (Aco[2] * Aco[2]) * ((Aco[1] * Aco[1]) - (4.0 * Aco[2] * Aco[0]))
                   + Bco[0];
        
        double L2crt = 0.25 * Bco[2]/ (Aco[2] * Aco[2]) 
                      * ( (2.0 * Aco[4] * Aco[1]) - (4.0 * Aco[2] * Aco[3]) ) 
                      + (-0.5*Bco[1]*Aco[4]/Aco[2]) 
                      + Bco[3] 
                      + 0.5*Bco[2]*Aco[4] * Aco[1] / (Aco[2] * Aco[2])  
                      + (-0.5*Bco[4]*Aco[1]/Aco[2]);
        double L2c = L2crt * L2crt;
        double L2 = L2a * L2b + L2c;
        
        //Term for 1st order coefficient:
        double L1a = 2.0 * ( 0.25 * Bco[2] / (Aco[2] * Aco[2]) 
                   * ( (Aco[4] * Aco[4]) - (4.0 * Aco[2] * Aco[5]) ) 
                   + Bco[5] 
                   + (0.25 * Bco[2] * (Aco[4]/Aco[2]) * (Aco[4]/Aco[2])) 
                   + (-0.5 * Bco[4] * Aco[4]/Aco[2]) );
        
        double L1b = (0.25 * Bco[2] / (Aco[2] * Aco[2]) 
                   * ( (2.0 * Aco[4] * Aco[1]) - (4.0 * Aco[2] * Aco[3]) ) 
                   + (-0.5*Bco[1]*Aco[4]/Aco[2]) 
                   + Bco[3] 
                   + (0.5*Bco[2]*Aco[4] * Aco[1] / (Aco[2] * Aco[2])) 
                   + (-0.5*Bco[4]*Aco[1]/Aco[2]));
        double L1 = L1a * L1b;
        
        //Term for 0th order/constant coefficient:
        double L0rt = 0.25 * Bco[2] / (Aco[2] * Aco[2]) 
                    * ( (Aco[4] * Aco[4]) - (4.0 * Aco[2] * Aco[5]) )
                    + Bco[5] 
                    + (0.25 * Bco[2] * (Aco[4] / Aco[2]) * (Aco[4] / Aco[2])) 
                    + (-0.5*Bco[4]*Aco[4]/Aco[2]);
                    
        double L0   = L0rt * L0rt;
        
        //Now compute the coefficients of the quartic on the other side of 
        //the equation:
        //Fourth order term:
        double R4rt = (-0.5*Bco[2]*Aco[1]/(Aco[2]*Aco[2])) + (0.5*Bco[1]/Aco[2]);
        double R4   = (R4rt * R4rt) * ( (Aco[1]*Aco[1]) - (4.0*Aco[2]*Aco[0]) );
        
        //Compute coefficient for third order term:
        double R3a = 2.0 * ( (-0.5*Bco[2]*Aco[4]/(Aco[2]*Aco[2])) + (0.5*Bco[4]/Aco[2])) 
                   * ( (-0.5*Bco[2]*Aco[1]/(Aco[2]*Aco[2])) + (0.5*Bco[1]/Aco[2])) 
                   * ( (Aco[1]*Aco[1]) - (4.0*Aco[2]*Aco[0])); 
        double R3brt = ( (-0.5*Bco[2]*Aco[1]/(Aco[2]*Aco[2])) + (0.5*Bco[1]/Aco[2])); 
        double R3b = (R3brt * R3brt) * ( (2.0*Aco[4]*Aco[1]) - (4.0*Aco[2]*Aco[3]) );
        double R3  = R3a + R3b;
        
        //Compute coefficient for second order term:
        double R2art = ( (-0.5*Bco[2]*Aco[4]/(Aco[2]*Aco[2])) + (0.5*Bco[4]/Aco[2]));
        double R2a = (R2art * R2art) * ( (Aco[1]*Aco[1]) - (4.0*Aco[2]*Aco[0])); 
        double R2b = 2.0 * ( (-0.5*Bco[2]*Aco[4]/(Aco[2]*Aco[2])) + (0.5*Bco[4]/Aco[2])) 
                   * ( (-0.5*Bco[2]*Aco[1]/(Aco[2]*Aco[2])) + (0.5*Bco[1]/Aco[2])) 
                   * ( (2.0*Aco[4]*Aco[1]) - (4.0*Aco[2]*Aco[3])); 
        double R2crt = ( (-0.5*Bco[2]*Aco[1]/(Aco[2]*Aco[2])) + (0.5*Bco[1]/Aco[2])); 
        double R2c = (R2crt * R2crt) * ( (Aco[4]*Aco[4]) - (4.0*Aco[2]*Aco[5]) );
        double R2  = R2a + R2b + R2c;
        
        //Compute coefficient for first order term:
        double R1art = ( (-0.5*Bco[2]*Aco[4]/(Aco[2]*Aco[2])) + (0.5*Bco[4]/Aco[2]));
        double R1a = (R1art * R1art) * ( (2.0*Aco[4]*Aco[1]) - (4.0*Aco[2]*Aco[3]) );
        double R1b = 2.0 * ( (-0.5*Bco[2]*Aco[4]/(Aco[2]*Aco[2])) + (0.5*Bco[4]/Aco[2])) 
                   * ( (-0.5*Bco[2]*Aco[1]/(Aco[2]*Aco[2])) + (0.5*Bco[1]/Aco[2])) 
                   * ( (Aco[4]*Aco[4]) - (4.0*Aco[2]*Aco[5]) ); 
        double R1  = R1a + R1b;
        
        //Compute constant coefficient:
        double R0rt = ( (-0.5*Bco[2]*Aco[4]/(Aco[2]*Aco[2])) + (0.5*Bco[4]/Aco[2]));
        double R0   = (R0rt * R0rt) * ( (Aco[4]*Aco[4]) - (4.0*Aco[2]*Aco[5]) );
        
        //Compute coefficients of the quartic equation in x:
        //Constant coefficient:
        f[0] = L0-R0;
        //First order coefficient:
        f[1] = L1-R1;
        //Second order coefficient:
        f[2] = L2-R2;
        //Third order coefficient:
        f[3] = L3-R3;
        //Fourth order coefficient:
        f[4] = L4-R4;

        // compute derivative of quartic in x to find stationary points        
        //The quartic f(x) = a*x^4 + b*x^3 + c*x^2 + d*x + e has a derivative
        //of the form f'(x) = (4*a)*x^3 + (3*b)*x^2 + (2*c)*x + d:
        for(int i=4; i>0; --i)
        {
            // Power rule. For f = 2x^4 + x this gives fp = [1, 0, 0, 8].
            fp[i-1] = i * f[i];
        }
        
        //compute second derivative to find nature of stationary points
        for(int i=3; i>0; --i)
        {
            // Built from fp before cubicRoots divides fp by fp[3] in place. Doing it afterwards
            // would flip the sign of p whenever fp[3] is negative.
            fpp[i-1] = i * fp[i];
        }

        // compute cubic roots for stationary x values
        //Note that fp[] is normalised in place here 
        List<Double> rtRe = new ArrayList<Double>();
        List<Double> rtIm = new ArrayList<Double>();
        int nr3 = cubicRoots(fp, rtRe, rtIm);
        
        // find min and max of the real roots
        for (int i=0; i<nr3; i++)
        {
            double Imi = rtIm.get(i).doubleValue();
            double Rei = rtRe.get(i).doubleValue();
            // if root is purely real
            if ((Math.abs(Imi) < IMAGINARY_TOLERANCE))
            {
                //Save the minimum root, if necessary:
                if(Rei < xsMin){ xsMin = Rei; }
                //Save the maximum root, if necessary:
                if(Rei > xsMax){ xsMax = Rei; } 
            }
        }
        
        //Evaluate the second derivative and the quartic at the minimum
        //real stationary point:
        double p = fpp[2]*(xsMin*xsMin) + fpp[1]*xsMin + fpp[0];
        // Value of the quartic at the same stationary point.
        double q = f[4]*Math.pow(xsMin,4) + f[3]*Math.pow(xsMin,3) + f[2]*(xsMin*xsMin) + f[1]*xsMin + f[0];
        
        // see if min root contacts, if yes return true else return false
        if( (q==0) || ((p<0) && (q>0)) || ((p>0) && (q<0)))
        {
            return true;
        }
        else if(xsMax == xsMin)
        {
            return false;
        }
        else
        {
        //See if max root contacts, if yes return true, else return false:
        p = fpp[2]*(xsMax*xsMax) + fpp[1]*xsMax + fpp[0];
        q = f[4]*Math.pow(xsMax,4) + f[3]*Math.pow(xsMax,3) + f[2]*(xsMax*xsMax) + f[1]*xsMax + f[0];
        if( (q==0) || ((p<0) && (q>0)) || ((p>0) && (q<0)))
        {
            return true;
        }
        else
        {
            return false;
        }
        }
            
    }

    private double ellipseEdgeDistance(double A, double b, double theta, double x0,
                                       double y0, double x1, double y1)
    {
        // Calculates distance from center of ellipse to the edge of the 
        // ellipse along the direction toward the other point
        // calculate angle from head to tail points
        double theta12 = Math.atan2(y1 - y0, x1 - x0);
        // calculate dummy variables that correspond to trigonometric function of angle
        // between ellipse axis and the angle from head to the tail
        double z0 = (Math.cos(theta12) * Math.cos(theta) + Math.sin(theta12) * Math.sin(theta)) / A;
        double z1 = (Math.sin(theta12) * Math.cos(theta) - Math.cos(theta12) * Math.sin(theta)) / b;
        // square it
        double zsq = z0 * z0 + z1 * z1;
        // rationalize it
        return 1.0 / Math.sqrt(zsq);
    }
    
    private double[] polynomialCoef(double A, double b, double theta, double x, double y)
    {       
        //  fill coefficient arrays

        double[] C = new double[6];
        //  format for polynomial 
        //  f(x,y) = C(0)*x^2 + C(1)*x*y + C(2)*y^2 + C(3)*x + C(4)*y + C(5)

        double cosTh = Math.cos(theta);
        double sinTh = Math.sin(theta);
        double Asq = A * A;
        double bsq = b * b;
        double cosSq = cosTh * cosTh;
        double sinSq = sinTh * sinTh;

        // Implicit ellipse of semi-axes A and b, rotated by theta and centred on (x, y). For A=2,
        // b=1, theta=0 and centre (0,0) this gives x^2 + 4y^2 - 4 = 0, with the major axis along
        // x. Points inside give a negative value.
        C[0] = (bsq * (cosSq)) + (Asq * sinSq);
        C[1] = (-2.0 * Asq * cosTh * sinTh) + 
                (2.0 * bsq * cosTh * sinTh);
        C[2] = (Asq * cosSq) + (bsq * sinSq);
        C[3] = (2.0 * Asq * cosTh * sinTh * y) - 
                (2.0 * bsq * cosSq * x) -
                (2.0 * Asq * sinSq * x) - 
                (2.0 * bsq * cosTh * sinTh * y);
        C[4] = (-2.0 * Asq * cosSq * y) + 
                (2.0 * Asq * cosTh * sinTh * x) -
                (2.0 * bsq * cosTh * sinTh * x) - 
                (2.0 * bsq * sinSq * y);
        C[5] = (bsq * cosSq * x * x) + 
                (Asq * cosSq * y * y) +
                (2.0 * bsq * cosTh * sinTh * x * y) - 
                (2.0 * Asq * cosTh * sinTh * x * y) +
                (Asq * sinSq * x * x) + 
                (bsq * sinSq * y * y) -
                (Asq * bsq);
        return C;
    }
    
    private int cubicRoots(double[] C, List<Double> rootsRe, List<Double> rootsIm)
    {
//Purpose: Calculate cubic roots for polynomial
//Solve cubic by using Cardano's formula
//Input code will divide C by C3 so C3=1.
        
        
        //Explicitly clear out the arrays/vectors that are going to be passed back
        //out of the calling function:
        rootsRe.clear();
        rootsIm.clear();

        double[] b = {0.0,0.0};
        double[] c = new double[4];
        
        double zero = 0.0;                     // define zero values
        double one = 1.0;                      // define constant values
        double third_ = 1.0 / 3.0;             // define constant values

        double[] work = new double[3];
          
        
        // Double.MIN_VALUE is the smallest positive double, so the quadratic path runs only when
        // C[3] is zero or of that size.
        double nearZero = Math.abs(C[3]) - Double.MIN_VALUE;
        if(nearZero <= 0)
        {
            //No cubic term, so solve the remaining quadratic
            for(int i=0; i<3;i++)
            {
                work[i] = C[i];
            }
            return quadRt(work, rootsRe, rootsIm);
        }
        
        int it = 0;
        // make reduction of cubic equation first get cube roots of unity
        // then calculate root
        // normalise the coefficients
        for(int i=0; i<4; i++)
        {
        C[i] = C[i] / C[3];
        }
        
        // The shift x = z - C[2]/3 removes the z^2 term. For (x-1)^3 the shift is x = z + 1,
        // giving z^3 with root z = 0, which is shifted back to x = 1. When C[2] is already zero
        // the cubic is used as is.
        if(Math.abs(C[2]) > Double.MIN_VALUE)
        {
            it = 1;
            int nda = 3;
            b[0] = one;
            b[1] = -1.0 * C[2] / 3.0;
            
            // call linear transformation
            c = linChg(C, nda, b);
        }
        else
        {
            for(int i=0; i<4; i++)
            {
                c[i] = C[i];
            }
        }

        // determine first root
        double x = (c[0]*c[0] / 4.0) + (Math.pow(c[1], 3.0) / 27.0);
        double Re0 = 0.0,Re1 = 0.0,Re2 = 0.0,Im0 = 0.0,Im1 = 0.0,Im2 = 0.0;
        if(x>=0.0)
        {
            x = Math.sqrt(x);
            double y = -1.0*c[0]/2.0;
            Re0 = y+x;
            int n = 1;
            // Math.pow returns NaN for a negative base with a fractional exponent, so the cube
            // root is taken of the magnitude and the sign is put back.
            if(Re0 < 0.0){n = -1;}
            if(Math.abs(Re0) > 0.0)
            {
                Re0 = Math.pow(Math.abs(Re0), third_);
                Re0 = Re0*n;
            }
            // Im0 temporarily holds the second Cardano cube root v. Here Re0 is u.
            Im0 = y-x;
            n = 1;
            if(Im0 < 0.0){n = -1;}
            if(Math.abs(Im0) > 0.0)
            {
                Im0 = Math.pow(Math.abs(Im0), third_);
                Im0 = Im0*n;
            }
            // The complex pair is -(u+v)/2 ± i*sqrt(3)*(u-v)/2. For z^3 - 8: u = 2 and v = 0, so
            // the roots are 2 and -1 ± i*sqrt(3).
            Im1 = (Re0 - Im0) * Math.sqrt(3.0) / 2.0;
            Re0 = Re0 + Im0;
            Im0 = zero;
            Re1 = -1.0*Re0/2.0;
            Re2 = Re1;
            Im2 = -1.0*Im1;
        }
        else
        {
                // A negative discriminant requires c[1] < 0, so zz is -p. For z^3 - 3z: zz = 3,
                // ang = pi/6, y = 2, and the roots are sqrt(3), -sqrt(3) and 0.
                double zz = Math.abs(c[1]);
                x = (-1.0*c[0]/2.0) / Math.sqrt( Math.pow(zz, 3.0) / 27.0 );
                double ang = Math.acos(x) / 3.0;
                double y = Math.sqrt(zz / 3.0) * 2.0;
                Re0 = y*Math.cos(ang);
                Im0 = zero;
                Re1 = y*Math.cos(ang + 2.0943951023931953);   // ang + 2*pi/3
                Im1 = zero;
                Re2 = y*Math.cos(ang + 4.1887902047863905);   // ang + 4*pi/3
                Im2 = zero;
        }
        
        if(it != 0)
        {
            // Undo the shift from the linChg call so the roots are in the original variable.
            Re0 = Re0 + b[1];
            Re1 = Re1 + b[1];
            Re2 = Re2 + b[1];
        }

        rootsRe.add(Re0);
        rootsIm.add(Im0);

        rootsRe.add(Re1);
        rootsIm.add(Im1);

        rootsRe.add(Re2);
        rootsIm.add(Im2);

        return 3;
    }
        
    private int quadRt(double[] C, List<Double> rootsRe, List<Double> rootsIm)
    {
//Purpose: Calculate quadratic roots for polynomial
//C zeroth order coefficient goes in C(0)
//    rootsRe = real part of complex roots
//    rootsIm = imaginary part of complex roots

        double two = 2.0;
        double four = 4.0;
        double zero = 0.0;

        double nearZero1 = Math.abs(C[2]) - Double.MIN_VALUE;
        double nearZero2 = Math.abs(C[1]) - Double.MIN_VALUE;
        // With no squared term the equation is linear. With no linear term either, no root is
        // returned and the count is 0.
        if(nearZero1 <= 0.0)
        {
            if(nearZero2 <= 0.0)
            {
                return 0;  // error if both c(2) and c(1) are zero
            }
            else
            {
                rootsRe.add(-1.0 * C[0] / C[1]);
                rootsIm.add(0.0);
                return 1;
            }
        }
        
        // Discriminant b^2 - 4ac. It is used through its absolute value so z is finite in both
        // branches.
        double x = C[1] * C[1] - four * C[2] * C[0];
        double y = C[2] * two;
        double z = Math.sqrt(Math.abs(x)) / y;
        double w = -1.0 * C[1] / y;

        if(x >= 0.0)
        {
          rootsRe.add(w + z);
          rootsIm.add(zero);
          rootsRe.add(w - z);
          rootsIm.add(zero);
          return 2;
        }
        else
        {
            // complex roots
            rootsRe.add(zero);
            rootsIm.add(z);
            rootsRe.add(zero);
            rootsIm.add(-1.0*z);
            return 2;
        }
    }
    
    private double[] linChg(double[] C, int nda, double[] b)
    {
//PURPOSE
//Input C = vector of polynomial coefficients, nda=degree of polynomial,
//b = vector of transformation coefficients x = b(1)*z + b(0)
//Return vector of polynomial coefficients in z
//example for quartic: c(0) is constant, c(1) is linear, ... c(4) is fourth order

        double[] ct = new double[nda+1];
        double b1pwr = 1.0;

        for(int i=0; i<=nda; i++)
        {
            ct[i] = C[i];
        }

        // Each pass is one round of synthetic division by (z - b[1]), which re-expands the
        // polynomial about the new origin. The powers of b[0] then rescale each coefficient.
        for(int nz=1; nz<=nda; nz++)
        {                                    // process each new coefficient
            for(int i=nda-1; i>=nz-1; i--)
            {                               // each old coefficient changed
                ct[i] = ct[i] + ct[i+1] * b[1];  // bump one polynomial order at a time
            }
            ct[nz] = ct[nz] * b1pwr;       // adjusts for linear coefficient
            b1pwr = b1pwr * b[0];
        }
        ct[nda] = ct[nda] * b1pwr;         // does last coefficient for nz=nda

        return ct;
    }

}
