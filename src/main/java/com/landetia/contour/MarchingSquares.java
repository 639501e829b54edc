package com.landetia.contour;

import java.awt.geom.GeneralPath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extracts polygons delineating a contour at specified levels of a
 * raster 2D grid of scalar data. The method works by examining grid squares
 * formed by 4 points in adjacent rows/columns, finding where along the grid
 * square edges the values equal the desired level, and then using the crossings
 * as vertices for one or two line segments depending on the combination of
 * crossings.
 *
 */
public class MarchingSquares {

	public static final Logger LOGGER = LoggerFactory
			.getLogger(MarchingSquares.class.getName());

	public static MarchingSquares createInstance(double[][] data, double xMin,
			double xSt, double yMin, double ySt) {
		return new MarchingSquares(data, xMin, xSt, yMin, ySt);
	}

	public GeneralPath contour(double level) {
		// Each cell spans four neighbouring samples, so the cell grid is one smaller than the
		// padded data in each dimension.
		ContourCell[][] cellGrid = new ContourCell[dataPad.length - 1][dataPad[0].length - 1];
		boolean[][] usedInSegment = new boolean[dataPad.length - 1][dataPad[0].length-1];
		for (int i = 0; i < dataPad.length - 1; ++i) {
			for (int j = 0; j < dataPad[i].length - 1; ++j) {
				try {
					cellGrid[i][j] = new ContourCell(dataPad, i, j, level);
				} catch (IllegalArgumentException iae) {
					LOGGER.error(iae.getMessage());
					// One bad cell aborts the whole contour with null rather than returning a
					// partial path.
					return null;
				}
				usedInSegment[i][j] = false;
			}
		}
		// No closed loop can visit more cells than exist, so this count bounds every trace.
		int nCells = cellGrid.length * cellGrid[0].length;
		// Even-odd filling makes a loop nested inside another act as a hole.
		GeneralPath con = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		// path state: 4 = no open path, 0 = moved to start, 1 = drawing
		int pathState = 4;
		for (int i = 0; i < cellGrid.length; i++) {
			for (int j = 0; j < cellGrid[i].length; ++j) {
				ContourCell c = cellGrid[i][j];
				int code = c.getCode();
				// Index order is left 0, top 1, right 2, bottom 3, so (k + 2) % 4 is always the
				// opposite edge.
				float[][] clockwiseCrossings = new float[4][2];
				clockwiseCrossings[0] = getPhysicalXY(c.getLeftCrossing());
				clockwiseCrossings[1] = getPhysicalXY(c.getTopCrossing());
				clockwiseCrossings[2] = getPhysicalXY(c.getRightCrossing());
				clockwiseCrossings[3] = getPhysicalXY(c.getBottomCrossing());

				// A trace begins only when no path is open, in a cell not yet used by an earlier
				// loop. Saddle codes 5 and 10 never start a trace. They are only passed through,
				// where the entry edge decides the exit.
				if (pathState != 4 || code == 0
						|| code == 15 || code == 5 || code == 10
						|| usedInSegment[i][j]) {
					continue;
				}

				usedInSegment[i][j] = true;
				ContourCell.CROSSINGS from = null;
				int m = i, n = j;
				// The first crossing in clockwise order becomes the moveTo point. The trace then
				// steps into the neighbour across that edge.
				for (int ic = 0; ic < 4; ic++) {
					if (clockwiseCrossings[ic] == null) {
						continue;
					}
					con.moveTo(clockwiseCrossings[ic][0],
							clockwiseCrossings[ic][1]);
					pathState = 0;
					// The edge just crossed, seen from the neighbour. Leaving through top (1)
					// gives from = bottom (3) of the cell above.
					from = ContourCell.CROSSINGS.getByIndex((ic + 2) % 4);
					// Left and right move along n, top and bottom along m. Top is m + 1, so m
					// grows upward.
					if (ic % 2 == 0) {
						m = i;
						if (ic == 0) {
							n = j - 1;
						} else {
							n = j + 1;
						}
					} else {
						n = j;
						if (ic == 1) {
							m = i + 1;
						} else {
							m = i - 1;
						}
					}
					break;
				}
				int nMoves = 0;
				while (pathState != 4 && nMoves < nCells) {
					// the current cell is MN, the starting cell is i,j
					ContourCell cmn = cellGrid[m][n];
					int codeMN = cmn.getCode();
					// Arriving back in the start cell ends the loop. closePath draws the last edge
					// back to the moveTo point.
					if (m == i && n == j) {
						con.closePath();
						pathState = 4;
					} else {
						clockwiseCrossings[0] = getPhysicalXY(cmn.getLeftCrossing());
						clockwiseCrossings[1] = getPhysicalXY(cmn.getTopCrossing());
						clockwiseCrossings[2] = getPhysicalXY(cmn.getRightCrossing());
						clockwiseCrossings[3] = getPhysicalXY(cmn.getBottomCrossing());
						// can connect to the cell MN using "from" crossing on MN to get the one to leave.
						int indexEntered = from.getCWIndex();
						int indexExit = -1;
						// In a saddle the entry edge fixes the exit. Code 5 pairs left with top
						// and right with bottom; code 10 pairs left with bottom and top with
						// right.
						if (codeMN == 5 || codeMN == 10) {
							if(codeMN == 5){
								switch(from){
								case LEFT : indexExit = ContourCell.CROSSINGS.TOP.getCWIndex(); break;
								case TOP: indexExit = ContourCell.CROSSINGS.LEFT.getCWIndex(); break;
								case RIGHT: indexExit = ContourCell.CROSSINGS.BOTTOM.getCWIndex(); break;
								case BOTTOM: indexExit = ContourCell.CROSSINGS.RIGHT.getCWIndex(); break;
								default: break;
								}
							}else{
								switch(from){
								case LEFT: indexExit = ContourCell.CROSSINGS.BOTTOM.getCWIndex(); break;
								case TOP: indexExit = ContourCell.CROSSINGS.RIGHT.getCWIndex(); break;
								case RIGHT: indexExit = ContourCell.CROSSINGS.TOP.getCWIndex(); break;
								case BOTTOM: indexExit = ContourCell.CROSSINGS.LEFT.getCWIndex(); break;
								default: break;
								}
							}
						} else {
							// Scan clockwise from the edge after the entry and take the first
							// other crossing. Entering at top (1) checks 2, 3, then 0.
							for (int ix = indexEntered + 1; ix < (indexEntered + 4); ix++) {
								int ixMod = ix % 4;
								if (clockwiseCrossings[ixMod] != null
										&& ixMod != indexEntered) {
									indexExit = ixMod;
									break;
								}
							}
						}
						con.lineTo(clockwiseCrossings[indexExit][0],
								clockwiseCrossings[indexExit][1]);
						pathState = 1;
						// Marking the cell stops the outer scan from starting a second copy of
						// this loop.
						usedInSegment[m][n] = true;
						from = ContourCell.CROSSINGS.getByIndex((indexExit + 2) % 4);
						if (indexExit % 2 == 0) {
							if (indexExit == 0) {
								// moved left
								n--;
							} else {
								n++;
							}
						} else {
							if (indexExit == 1) {
								m++;
							} else {
								m--;
							}
						}
					}
					// A trace that never returns to its start makes contour return null,
					// discarding any loops already built.
					if (++nMoves == nCells) {
						LOGGER.error("already moved as many times as the cell grid has elements!!");
						return null;
					}
				}
			}
		}
		return con;
	}

	private MarchingSquares(double[][] raw, double xLL, double xSt, double yLL,
			double ySt) {
		this.dataPad = pad(raw);
		this.xMinPhysical = xLL;
		this.xStep = xSt;
		this.yMinPhysical = yLL;
		this.yStep = ySt;
	}

	private double[][] pad(double[][] raw) {
		double[][] out = new double[raw.length + 2][raw[0].length + 2];
		for (int i = 0; i < out.length; i++) {
			for (int j = 0; j < out[i].length; j++) {
				if (i == 0 || i == out.length - 1 || j == 0
						|| j == out[i].length - 1) {
					// The border is below any level above -Double.MAX_VALUE. Crossings therefore
					// never lie on the outermost cell edges, and the trace cannot step outside
					// cellGrid.
					out[i][j] = -1 * Double.MAX_VALUE;
				} else {
					out[i][j] = raw[i - 1][j - 1];
				}
			}
		}
		return out;
	}

	private float[] getPhysicalXY(float[] xy) {
		if (xy == null) {
			return null;
		}
		float[] pxy = new float[2];
		// xy is {row, column}: x comes from the column. With xStep 0.5 and xMinPhysical 10, a
		// column of 2.25 gives 11.125.
		pxy[0] = (float) xStep * xy[1] + (float) xMinPhysical;
		pxy[1] = (float) yStep * xy[0] + (float) yMinPhysical;
		return pxy;
	}

	private final double[][] dataPad;
	private final double xMinPhysical;
	private final double xStep;
	private final double yMinPhysical;
	private final double yStep;
}
