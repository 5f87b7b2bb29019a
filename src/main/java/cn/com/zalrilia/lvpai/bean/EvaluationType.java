package cn.com.zalrilia.lvpai.bean;

import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评价分类. Sent back with Gson, so the field names are the server keys type, label, rating.
 */
public class EvaluationType {

    private String type;
    private String label;
    private int rating;

    /**
     * A null list gives an empty one.
     */
    public List<EvaluationType> parseJson(List<Map<String, Object>> list) {
        List<EvaluationType> result = new ArrayList<EvaluationType>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                EvaluationType item = new EvaluationType();
                item.type = StringUtils.toString(map.get("type"));
                item.label = StringUtils.toString(map.get("label"));
                item.rating = StringUtils.toInt(map.get("rating"));
                result.add(item);
            }
        }
        return result;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
