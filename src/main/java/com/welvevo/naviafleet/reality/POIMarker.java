/*
 * Draws one fleet unit as an augmented-reality marker: a ring whose outline colour follows the
 * unit's ignition state, a translucent inner disc in the unit's icon colour, and a rotated label
 * with the title and the unit's getPl value. update lowers distant markers, and draw runs
 * drawCircle and then drawTextBlock. On every frame both look the unit up by idCars in the list
 * held by UnitsManager, so idCars must be a valid index into that list.
 */
package com.welvevo.naviafleet.reality;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.Log;

import com.welvevo.naviafleet.R;
import com.welvevo.naviafleet.managers.UnitsManager;
import com.welvevo.naviafleet.network.provides.units.UnitsProvider;

import java.text.DecimalFormat;

import org.mixare.lib.MixUtils;
import org.mixare.lib.gui.PaintScreen;
import org.mixare.lib.gui.TextObj;

public class POIMarker extends LocalMarker {

	public static final int MAX_OBJECTS = 1000;
	public static final int OSM_URL_MAX_OBJECTS = 5;

    /**
     * Index into UnitsManager's unit list, read on every draw; it stays 0 when the short
     * constructor is used.
     */
    int idCars;
	/**
	 * Used only for the fallback inner-disc colour in drawCircle.
	 */
	Context context;

	@Override
	public int getMaxObjects() {
		return MAX_OBJECTS;
	}

	@Override
	public int getColor() {
		return 0;
	}

	/**
	 * Leaves context null and idCars 0, so drawing reads the first unit and the fallback inner
	 * colour cannot be resolved.
	 */
	public POIMarker(String title, String link, double lat, double lon,
			double alt, String time, int type, int urlPattern) {

		super(title, link, lat, lon, alt, time, type, urlPattern);

	}
	public POIMarker(String title, String link, double lat, double lon,
					 double alt, String time, int type, int urlPattern, Context context, int idCars) {

		super(title, link, lat, lon, alt, time, type, urlPattern);
		this.context=context;
		this.idCars=idCars;

	}

	@Override
	public void update(Location curGPSFix) {
		// update gps coordinates
		super.update(curGPSFix);
		// Only markers 10 km or more away are lowered, by 250 times the view radius; with a radius
		// of 20 the vector's y drops by 5000.
		if (distance >= 10000) {
			// lower far away markers depending on the current radius
			locationVector.y -= 250f * MixView.getDataView().getRadius();

		}
	}

	/**
	 * Empty override, so altitudes set after construction are ignored.
	 */
	@Override
	public void setAltitude(double alt) {
	}

	@Override
	public void draw(PaintScreen dw) {
			drawCircle(dw);
			// draw text block at the defined position
			drawTextBlock(dw);
	}

	@Override
	public void drawCircle(PaintScreen dw) {
		// Hidden markers skip the ring entirely, while drawTextBlock still rebuilds its text
		// before its own visibility check.
		if (!this.isVisible) {
			return;
		}


		float maxHeight = dw.getHeight();
		double circleRad;


		/* paint Circle */

		dw.setStrokeWidth(7);
		dw.setFill(false);

		// outline colour depends on the ignition state of the unit
		Boolean ig=false;
		// If the unit lookup throws, ig stays false and the outline is drawn in red.
		try {

			ig = UnitsManager.Companion.getInstance(new UnitsProvider()).getAllUnits().getAllUnits().get(idCars).getIg();

		} catch (Exception e) {

			e.printStackTrace();
		}

			if (ig) {

				dw.setColor(Color.parseColor("#8BBF61"));
			} else {
				dw.setColor(Color.parseColor("#BD362F"));
			}

		// angl is the angle subtended by a 20-unit-wide object at this distance; at 1000 it is
		// about 0.02 radians.
		double angl = 2 * Math.atan2(10, distance);

		// Scales angl to screen height and clamps it between maxHeight/25 and maxHeight; with angl
		// 0.02 and maxHeight 1000, 45.45 lies inside [40, 1000] and is kept.
		circleRad=Math.max(Math.min(angl/0.44*(double)maxHeight, (double)maxHeight), (double)(maxHeight/25));

		// grow the circle with the distance so far away units stay visible
		if (distance > 290000) {

			// Each band adds distance divided by a band-specific divisor, and larger distances get
			// larger divisors. For example, 1000 adds 100 (total about 145 above), 50000 adds 100,
			// and 300000 adds about 130.
			circleRad = circleRad + (distance / 2300.0d);

		} else if (distance <= 290000 && distance > 250000) {

			circleRad = circleRad + (distance / 2100.0d);

		} else if (distance <= 250000 && distance > 180000) {

			circleRad = circleRad + (distance / 1500.0d);

		} else if (distance <= 180000 && distance > 100000) {

			circleRad = circleRad + (distance / 1200.0d);

		} else if (distance <= 100000 && distance > 60000) {

			circleRad = circleRad + (distance / 1000.0d);

		} else if (distance <= 60000 && distance > 30000) {

			circleRad = circleRad + (distance / 500.0d);

		} else if (distance <= 30000 && distance > 10000) {

			circleRad = circleRad + (distance / 150.0d);

		} else if (distance <= 10000 && distance > 4000) {

			circleRad = circleRad + (distance / 85.0d);

		} else if (distance <= 4000 && distance > 1000) {

			circleRad = circleRad + (distance / 40.0d);

		} else if (distance <= 1000) {

			circleRad = circleRad + (distance / 10.0d);

		}

		Log.e("drawCircle",MixView.getDataView().getRadius()+"--"+circleRad+"-"+angl);

		UnitsManager manager=UnitsManager.Companion.getInstance(new UnitsProvider());
		Paint paint=new Paint();
																if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("blue")) {

							paint.setColor(Color.parseColor("#4193D0"));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("brown")) {

							paint.setColor(Color.parseColor("#AB7A4B"));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("dark-red")) {

							paint.setColor(Color.parseColor("#BD362F"));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("green")) {

							paint.setColor(Color.parseColor("#8BBF61"));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("pale-red")) {

							paint.setColor(Color.parseColor("#EB6A5A"));
																}else {
																	paint.setColor(Color.parseColor("#8BBF61"));
																}

																// Both circles share a centre offset by maxHeight/20
																// on each axis from cMarker.
																dw.paintCircle(cMarker.x + (maxHeight / 20), cMarker.y + (maxHeight / 20), (float) circleRad);
		dw.setFill(true);

		// inner filled circle in the unit's icon colour
																if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("blue")) {

					// Inner colours repeat the icon colours at alpha 160; unknown icon values fall
					// back to a resource colour through context.
					dw.setColor(Color.argb(160, 65, 147, 208));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("brown")) {

					dw.setColor(Color.argb(160, 171, 122, 75));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("dark-red")) {

					dw.setColor(Color.argb(160, 189, 54, 47));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("green")) {

					dw.setColor(Color.argb(160, 139, 191, 97));
																} else if (manager.getAllUnits().getAllUnits().get(idCars).getIcm().equals("pale-red")) {

					dw.setColor(Color.argb(160, 235, 106, 90));
																}else {
																	dw.setColor(context.getResources().getColor(R.color.transparent_light));
																}
		// The 7-wide stroke spans circleRad±3.5, so shrinking by 13.5 leaves a 10-pixel gap
		// between ring and disc.
		dw.paintCircle(cMarker.x + (maxHeight / 20), cMarker.y + (maxHeight / 20), (float) circleRad-13.5f);

	}

	/**
	 * Draws a red outlined arrowhead pointing along the cMarker-to-signMarker direction; draw does
	 * not call it.
	 */
	public void otherShape(PaintScreen dw) {
		// override this for other types
		// the shape is a circle by default, see drawCircle
		float rotationAngleText = MixUtils.getAngle(cMarker.x, cMarker.y,	signMarker.x, signMarker.y);
		float maxHeight = dw.getHeight();
		// With maxHeight 1000, radius is 101 and the arrowhead size is about 67.3.
		float radius = Math.round(maxHeight / 10) + 1;

		dw.setColor(Color.RED);
		float size = (float) (radius) / 1.5f;
		dw.setStrokeWidth(dw.getHeight() / 150f);
		dw.setFill(false);
		Path path = new Path();// arrowhead
		path.moveTo(0, 0);
		path.lineTo(0 - size, 0 - size);
		path.lineTo(0 + size, 0 - size);
		path.close();
		dw.paintPath(path, cMarker.x, cMarker.y, 2 * size, 2 * size,
				rotationAngleText + 90, 1);
	}

	public void drawTextBlock(PaintScreen dw) {
		float maxHeight = dw.getHeight();

		float width = Math.round(maxHeight / 10) + 1;

		DecimalFormat form = new DecimalFormat("@#");
		UnitsManager manager=UnitsManager.Companion.getInstance(new UnitsProvider());
		String strDistance = "";

		// The label holds title and getPl only when the unit list exists; otherwise it is empty.
		if(manager.getAllUnits()!=null){
			strDistance+=title+"  "+manager.getAllUnits().getAllUnits().get(idCars).getPl();
		}

		// textBlock is rebuilt before the visibility check, so hidden markers still refresh their
		// text.
		textBlock = new TextObj(strDistance, Math.round(width / 2) + 10, 435,
				dw, false);

		if (this.isVisible == false) {
			return;
		}

		textBlock.setBgColor(Color.argb(128 , 0, 0, 0));

		float rotationAngleText = MixUtils.getAngle(cMarker.x, cMarker.y,
				signMarker.x, signMarker.y);
		txtLab.prepare(textBlock);

		dw.setFill(true);
		// The label is centred horizontally on signMarker, placed width pixels below it, and
		// rotated by the same angle as the arrowhead.
		dw.paintObj(txtLab, signMarker.x - txtLab.getWidth() / 2,
				signMarker.y + width, rotationAngleText + 90, 1);

	}

}
