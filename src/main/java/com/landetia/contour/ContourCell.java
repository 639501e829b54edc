package com.landetia.contour;

import java.util.HashMap;
import java.util.Map;

/**
 * Data structure to handle the interpolated contour crossings of one 2x2 cell (pixel) of a padded data array.
 */
public class ContourCell {

   /**
    * Edges in clockwise order. getByIndex maps 0..3 back to an edge and returns null for any other
    * index.
    */
   public enum CROSSINGS {
      LEFT((byte) 0),
      TOP((byte) 1),
      RIGHT((byte) 2),
      BOTTOM((byte) 3);
      private final byte clockwiseOrderIndex;

      CROSSINGS(byte index) {
         this.clockwiseOrderIndex = index;
      }

      public int getCWIndex() {
         return clockwiseOrderIndex;
      }

      public static CROSSINGS getByIndex(int i) {
         for (CROSSINGS x : values()) {
            if (x.getCWIndex() == i)
               return x;
         }
         return null;
      }
   };

   /**
    * Every crossing case stores all four edges, with null for each edge the contour does not
    * cross.
    */
   private Map<CROSSINGS, float[]> crossingMap = new HashMap<>();
   private int code;

   /**
    * Determine the crossings in this cell.
    * 
    * @param dataPadded - 2D data array of size n+2,m+2 with border padding.
    * @param ill - i index lower left of data array.
    * @param jll - j index lower left of data array.
    * @param threshold - level to draw one contour at.
    * @throws IllegalArgumentException if the indices do not fit the data array
    */
   public ContourCell(double[][] dataPadded, int ill, int jll, double threshold) throws IllegalArgumentException {

      // The lower-left indices must leave room for the +1 neighbours read below. The column bound
      // is taken from row 0 only, so all rows are assumed to be the same length.
      if ((ill < 0) || ill >= dataPadded.length - 1 || (jll < 0) || jll >= dataPadded[0].length - 1) {
         throw new IllegalArgumentException(
               String.format("array index bound problem: %d,%d not compatible with data array of size %d,%d", ill, jll,
                     dataPadded.length, dataPadded[0].length));
      }

      int ll = 0, ul = 0, ur = 0, lr = 0;

      // A value equal to the threshold counts as inside. The corner bits are lower left 1, lower
      // right 2, upper right 4 and upper left 8, giving a code from 0 to 15.
      if (dataPadded[ill][jll] >= threshold) {
         ll = 1;
      }

      if (dataPadded[ill + 1][jll] >= threshold) {
         ul = 8;
      }

      if (dataPadded[ill + 1][jll + 1] >= threshold) {
         ur = 4;
      }

      if (dataPadded[ill][jll + 1] >= threshold) {
         lr = 2;
      }

      code = ul | ur | lr | ll;

      // fraction of the way along each edge at which the threshold is crossed.

      float fractionLeft = dataPadded[ill + 1][jll] != dataPadded[ill][jll]
            ? (float) (threshold - dataPadded[ill][jll]) / (float) (dataPadded[ill + 1][jll] - dataPadded[ill][jll])
            : 0.0f;
      // For example, corners 2 and 6 with threshold 3 cross at (3-2)/(6-2) = 0.25 of the way from
      // the first corner. Equal corners give 0 instead of dividing by zero.
      float fractionTop = dataPadded[ill + 1][jll + 1] != dataPadded[ill + 1][jll]
            ? (float) (threshold - dataPadded[ill + 1][jll])
                  / (float) (dataPadded[ill + 1][jll + 1] - dataPadded[ill + 1][jll])
            : 0.0f;
      float fractionRight = dataPadded[ill + 1][jll + 1] != dataPadded[ill][jll + 1]
            ? (float) (threshold - dataPadded[ill][jll + 1])
                  / (float) (dataPadded[ill + 1][jll + 1] - dataPadded[ill][jll + 1])
            : 0.0f;
      float fractionBottom = dataPadded[ill][jll] != dataPadded[ill][jll + 1]
            ? (float) (threshold - dataPadded[ill][jll])
                  / (float) (dataPadded[ill][jll + 1] - dataPadded[ill][jll])
            : 0.0f;

      // Subtracting one removes the border padding, so the crossings are stored as {i, j} in the
      // index space of the unpadded data.
      int iu = ill - 1;
      int ju = jll - 1;

      switch (code) {
      case 0:
         // pixel white outside threshold
      case 15:
         // pixel dark black inside threshold
         crossingMap.put(CROSSINGS.LEFT, null);
         crossingMap.put(CROSSINGS.TOP, null);
         crossingMap.put(CROSSINGS.RIGHT, null);
         crossingMap.put(CROSSINGS.BOTTOM, null);
         break;

      // A code and its complement (15 minus the code) cross the same edges, so they share a
      // branch; only the inside side differs.
      case 14:
      case 1:
         // 0001 only lower left dark.
         crossingMap.put(CROSSINGS.LEFT, new float[] { iu + fractionLeft, ju });
         crossingMap.put(CROSSINGS.BOTTOM, new float[] { iu, ju + fractionBottom });
         // clear top and right
         crossingMap.put(CROSSINGS.TOP, null);
         crossingMap.put(CROSSINGS.RIGHT, null);

         break;

      case 13:
      case 2:
         // 0010 only lower right dark
         crossingMap.put(CROSSINGS.RIGHT, new float[] { iu + fractionRight, ju + 1 });
         crossingMap.put(CROSSINGS.BOTTOM, new float[] { iu, ju + fractionBottom });

         // clear top and left
         crossingMap.put(CROSSINGS.TOP, null);
         crossingMap.put(CROSSINGS.LEFT, null);
         break;

      case 12:
      case 3:
         // 0011 lower left & lower right dark
         crossingMap.put(CROSSINGS.LEFT, new float[] { iu + fractionLeft, ju });
         crossingMap.put(CROSSINGS.RIGHT, new float[] { iu + fractionRight, ju + 1 });
         // clear top and bottom
         crossingMap.put(CROSSINGS.TOP, null);
         crossingMap.put(CROSSINGS.BOTTOM, null);
         break;

      case 11:
      case 4:
         // 0100 upper right
         crossingMap.put(CROSSINGS.RIGHT, new float[] { iu + fractionRight, ju + 1 });
         crossingMap.put(CROSSINGS.TOP, new float[] { iu + 1, ju + fractionTop });

         // clear bottom and left
         crossingMap.put(CROSSINGS.BOTTOM, null);
         crossingMap.put(CROSSINGS.LEFT, null);
         break;

      case 10:
      case 5:
         /*
          * 0101 upper right and lower left. Add point to resolve ambiguity between 0101
          * and 1010.
          */
         //determine if inner average is above or below threshold.
         final double avg = 0.25*(dataPadded[ill][jll]+dataPadded[ill+1][jll]+dataPadded[ill][jll+1]+dataPadded[ill+1][jll+1]);
         
         // When the centre average is below the threshold, the saddle is read as the opposite
         // diagonal. The reported code is swapped so that callers pair the four crossings the
         // other way.
         if((code==5)&&(avg < threshold) ) {
            code=10;
         } else if((code==10)&&(avg < threshold)) {
            code=5;
         }
         float la[] = { iu + fractionLeft, ju };
         crossingMap.put(CROSSINGS.LEFT, la);

         float ta[] = { iu + 1, ju + fractionTop };
         crossingMap.put(CROSSINGS.TOP, ta);

         float ra[] = { iu + fractionRight, ju + 1 };
         crossingMap.put(CROSSINGS.RIGHT, ra);

         float ba[] = { iu, ju + fractionBottom };
         crossingMap.put(CROSSINGS.BOTTOM, ba);
         break;

      case 9:
      case 6:
         // 0110 upper right and lower right dark
         crossingMap.put(CROSSINGS.TOP, new float[] { iu + 1, ju + fractionTop });
         crossingMap.put(CROSSINGS.BOTTOM, new float[] { iu, ju + fractionBottom });
         // clear left and right
         crossingMap.put(CROSSINGS.LEFT, null);
         crossingMap.put(CROSSINGS.RIGHT, null);
         break;

      case 8:
      case 7:
         // 0111 all but upper left dark
         crossingMap.put(CROSSINGS.TOP, new float[] { iu + 1, ju + fractionTop });
         crossingMap.put(CROSSINGS.LEFT, new float[] { iu + fractionLeft, ju });
         // clear right and bottom
         crossingMap.put(CROSSINGS.RIGHT, null);
         crossingMap.put(CROSSINGS.BOTTOM, null);
         break;
      // The code is always between 0 and 15, so this branch is not reached.
      default:
         return;
      }
   }

   /**
    * @return the code
    */
   public int getCode() {
      return code;
   }

   /**
    * Get left crossing data.
    * @return a two array of the crossing index either an i or j interpolated fraction greater than the lower pixel ie [0.2,ii]
    */
   public float[] getLeftCrossing() {
      return crossingMap.get(CROSSINGS.LEFT);
   }

   /**
    * Get top crossing data as a two array of the crossing
    * @return Get top crossing data as a two array of the crossing index either an i or j interpolated fraction greater than the pixel.
    */
   public float[] getTopCrossing() {
      return crossingMap.get(CROSSINGS.TOP);
   }

   /**
    * Get right crossing data as a two array of the crossing index either an i or j
    * interpolated fraction greater than the pixel.
    * @return the rightCrossing
    */
   public float[] getRightCrossing() {
      return crossingMap.get(CROSSINGS.RIGHT);
   }

   /**
    * Get bottom crossing data as a two array of the crossing index either an i or j interpolated fraction greater than the pixel.
    * @return the bottom crossing data as a two array of the crossing
    */
   public float[] getBottomCrossing() {
      return crossingMap.get(CROSSINGS.BOTTOM);
   }

};
