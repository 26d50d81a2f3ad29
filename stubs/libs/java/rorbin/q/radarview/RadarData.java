// Stand-in for RadarView (rorbin.q.radarview.RadarData): a small working replacement written for this project (the real package is not served by the registry).
package rorbin.q.radarview;

import java.util.ArrayList;
import java.util.List;

/**
 * One data polygon: a value per axis, in axis order.
 */
public class RadarData
{
    final List<Float> m_values;

    public RadarData(List<Float> values)
    {
        m_values = new ArrayList<>(values);
    }
}
