/*
 * A Path that also records the points passed to moveTo and lineTo, so that a drawn outline can be
 * rebuilt as a closed polygon or copied as a point list. moveTo starts the list over and reset
 * empties it. Inherited operations such as close and addPath leave the list unchanged.
 */
package app.scan.viewer;

import android.graphics.Path;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class TracePath  extends Path implements Serializable{

    public ArrayList<Point> points=new ArrayList<>();


    /**
     * Returns null when there are no points. Otherwise it joins the points in order and closes
     * back to the first.
     */
    public Path toPath()
    {
        if (points.size()==0)return null;
        Path path=new Path();
        path.moveTo(points.get(0).x,points.get(0).y);

        for (int i = 1; i <points.size() ; i++) {
            path.lineTo(points.get(i).x,points.get(i).y);
        }
        path.close();

        return path;
    }


    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);

        Point point=new Point(x,y);

        points.add(point);

        Log.d("ttt", "lineTo: ");
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        points.clear();
        Point point=new Point(x,y);
        points.add(point);

        Log.d("ttt", "moveTo: ");
    }

    @Override
    public void reset() {
        super.reset();
        points.clear();
    }

    @Override
    public void set(Path src) {
        super.set(src);
    }

    public static class Point implements Serializable
    {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

    }
}
