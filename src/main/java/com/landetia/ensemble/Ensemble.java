/*
 * Holds the forecast profiles of an ensemble at one point that share a model run time and horizon.
 * Each profile added is checked against those two values first. Adding also records which member
 * is the control run and keeps the first member's interpolator. toString lists every member's
 * values for each parameter.
 */
package com.landetia.ensemble;

import com.landetia.bilinear.BilinearInterpolator;
import com.landetia.grib2.Parameter;
import com.landetia.met.variable.MetVars;
import com.landetia.met.variable.VerticalProfile;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Ensemble {

	private DateTime modelRunTime;
	private int horizonHours;
	private double latDegrees;
	private double lonDegrees;
	/**
	 * Position in members of the control-run profile, or -1 until a control member is added.
	 */
	private int ctrlRunIndex;
	private BilinearInterpolator interpolator;
	private List<VerticalProfile> members;

	public Ensemble(DateTime runTime, int hrz, double lat, double lon) {
		modelRunTime = runTime;
		horizonHours = hrz;
		latDegrees = lat;
		lonDegrees = lon;

		ctrlRunIndex = -1; // indicates NO CONTROL AVAILABLE
		members = new ArrayList<>();
		interpolator = null;
	}

	public DateTime getModelRunTime() {
		return modelRunTime;
	}

	public int getHorizonHours() {
		return horizonHours;
	}

	public double getLatitudeDegrees() {
		return latDegrees;
	}

	public double getLongitudeDegrees() {
		return lonDegrees;
	}

	public void addMember(VerticalProfile vp) throws IllegalArgumentException {
		DateTime vpDT = vp.getModelRunTime();
		int vpHrz = vp.getHorizonHours();
		// isEqual compares instants, so the same moment given in a different time zone still
		// matches.
		if (vpDT.isEqual(modelRunTime) && (vpHrz == horizonHours)) {
			members.add(vp);
			if (vp.isControlRun()) {
				// A later control member replaces this index, so getControlRun returns the most
				// recently added control.
				ctrlRunIndex = members.indexOf(vp);
			}
			// Only the first member's interpolator is kept; later members' interpolators are
			// ignored.
			if (interpolator == null) {
				interpolator = vp.getInterpolator();
			}
		} else {
			throw new IllegalArgumentException(String.format(
					"new member does not match either run time (%s, %s)"
							+ " or horizon (%d, %d) or both\n", vpDT, modelRunTime, vpHrz, horizonHours));
		}
	}

	public VerticalProfile getControlRun() {
		if (ctrlRunIndex != -1) {
			return members.get(ctrlRunIndex);
		} else {
			return null;
		}
	}

	public List<VerticalProfile> getAllMembers() {
		// Returns the list itself, so entries added through it skip the run-time and horizon check
		// and leave the control index unchanged.
		return members;
	}

	public BilinearInterpolator getInterpolator() {
		return interpolator;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (VerticalProfile vp : members) {
			if (vp.isControlRun()) {
				sb = sb.append("CONTROL MEMBER:\n");
			} else {
				sb = sb.append("member:\n");
			}
			List<Parameter> pList = vp.getParameterList();
			List<MetVars> mvList = vp.getMetVarList();
			for (MetVars mv : mvList) {
				for (Parameter p : pList) {
					sb = sb.append(String.format("\t%s: %.9f", p.name(), mv.getValue(p)));
				}
				sb = sb.append("\n");
			}
			sb = sb.append("\n");
		}
		return sb.toString();
	}
}
