/*
 * Stand-in for the clustering of the Google Maps Android utility library (see ClusterItem).
 * cluster() groups the items that lie within 100 px of each other at the camera's zoom, each
 * group around the first item not yet taken, and has the renderer show the groups on the map;
 * it runs again whenever the camera comes to rest.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private static final double MAX_DISTANCE_PX = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public synchronized void addItem(T item) {
        items.add(item);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    public synchronized void cluster() {
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom);
        List<Cluster<T>> clusters = new ArrayList<>();
        List<T> left = new ArrayList<>(items);
        while (!left.isEmpty()) {
            T seed = left.get(0);
            double[] seedPoint = project(seed.getPosition(), scale);
            Cluster<T> cluster = new Cluster<>(seed.getPosition());
            for (T item : new ArrayList<>(left)) {
                double[] point = project(item.getPosition(), scale);
                if (Math.abs(point[0] - seedPoint[0]) <= MAX_DISTANCE_PX && Math.abs(point[1] - seedPoint[1]) <= MAX_DISTANCE_PX) {
                    cluster.getItems().add(item);
                    left.remove(item);
                }
            }
            clusters.add(cluster);
        }
        renderer.render(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /** Web Mercator pixel coordinates at the given world size. */
    private static double[] project(LatLng position, double scale) {
        double x = (position.longitude / 360 + 0.5) * scale;
        double sin = Math.sin(Math.toRadians(position.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[]{x, y};
    }
}
