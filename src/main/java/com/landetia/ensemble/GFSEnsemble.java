package com.landetia.ensemble;

import com.landetia.bilinear.BilinearInterpolator;
import com.landetia.grib2.Parameter;
import com.landetia.met.variable.VerticalProfile;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

public class GFSEnsemble extends Ensemble {

	private static final long MILLIS_PER_HOUR = 1000L * 60L * 60L;

	private String extension;
	private Grib2FilenameFilter g2ff;

	/**
	 * 
	 * @param runTime
	 *            model initialization time
	 * @param horizon
	 *            model run horizon in hours from run time
	 * @param latDeg
	 *            decimal degrees north latitude
	 * @param lonDeg
	 *            degrees east longitude
	 * @param dir
	 *            directory holding the member grib2 files
	 * @param varList
	 *            list of desired forecast values
	 */
	public GFSEnsemble(DateTime runTime, int horizon, double latDeg, double lonDeg, File dir,
			List<Parameter> varList) {

		super(runTime, horizon, latDeg, lonDeg);
		// The extension must be set before the filter, which is built from it.
		setExtension(runTime, horizon);
		g2ff = new Grib2FilenameFilter(extension);

		// Only one directory level is created. If creation fails the ensemble stays empty, and a
		// newly created directory has no files.
		if (!dir.exists() && !dir.mkdir()) {
			return;
		} else {
			if (dir.canRead() && dir.isDirectory()) {
				VerticalProfile vp;
				BilinearInterpolator bi = null;
				File[] fileArr = dir.listFiles(g2ff);
				for (int i = 0; i < fileArr.length; i++) {
					// The first file that yields a profile supplies the interpolator, which later
					// files reuse. A profile with a different run time or horizon makes addMember
					// throw out of this constructor.
					if (super.getInterpolator() == null) {
						vp = VerticalProfile.createInstance(varList, fileArr[i].getAbsolutePath(), latDeg, lonDeg);
						if (vp != null) {
							// Partial MetVars are removed before the profile becomes a member.
							vp.removePartialMetVars(varList);
							bi = vp.getInterpolator();
							super.addMember(vp);
						}
					} else {
						vp = VerticalProfile.createInstance(bi, varList, fileArr[i].getAbsolutePath(), latDeg, lonDeg);
						if (vp != null) {
							vp.removePartialMetVars(varList);
							super.addMember(vp);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param runTime
	 *            model initialization time
	 * @param horizon
	 *            model run horizon in hours from run time
	 * @param latDeg
	 *            decimal degrees north latitude
	 * @param lonDeg
	 *            degrees east longitude
	 * @param grib2Files
	 *            list of grib2 files.
	 * @param varList
	 *            list of desired forecast values
	 */
	public GFSEnsemble(DateTime runTime, int horizon, double latDeg, double lonDeg, List<File> grib2Files,
			List<Parameter> varList) {
		super(runTime, horizon, latDeg, lonDeg);
		setExtension(runTime, horizon);

		VerticalProfile vp;
		BilinearInterpolator bi = null;

		// The files are used as given, with no filename filter applied.
		for (int i = 0; i < grib2Files.size(); i++) {
			File f = grib2Files.get(i);
			if (super.getInterpolator() == null) {
				vp = VerticalProfile.createInstance(varList, f.getAbsolutePath(), latDeg, lonDeg);
				if (vp != null) {
					vp.removePartialMetVars(varList);
					bi = vp.getInterpolator();
					super.addMember(vp);
				}
			} else {
				vp = VerticalProfile.createInstance(bi, varList, f.getAbsolutePath(), latDeg, lonDeg);
				if (vp != null) {
					vp.removePartialMetVars(varList);
					super.addMember(vp);
				}
			}
		}
	}

	public GFSEnsemble(DateTime runTime, int horizon, double latDeg, double lonDeg) {
		super(runTime, horizon, latDeg, lonDeg);
		setExtension(runTime, horizon);
		g2ff = new Grib2FilenameFilter(extension);

	}

	private void setExtension(DateTime runTime, int horizon) {
		// This is the UTC hour of the run time. For example, 12:00Z with horizon 6 gives
		// ".t12z.pgrb2f06"; a horizon of 100 or more prints three digits.
		long runHour = (runTime.getMillis() / MILLIS_PER_HOUR) % 24;
		this.extension = String.format(".t%02dz.pgrb2f%02d", runHour, horizon);
	}

	protected String getExtension() {
		return extension;
	}
}
