/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * The server's table of administrative areas (national division codes: province, city, district),
 * from which it names the area of a delivery address the app saves by its areaId. The full name
 * joins the names from the province down, as the app's area picker shows it.
 */
package stubs.server;

import java.util.HashMap;
import java.util.Map;

final class Areas {

    private Areas() {
    }

    /** area id, name, parent id ("0" for a province). */
    private static final String[][] AREAS = {
            {"110000", "北京市", "0"},
            {"110100", "北京市", "110000"},
            {"110101", "东城区", "110100"},
            {"110102", "西城区", "110100"},
            {"110103", "朝阳区", "110100"},
            {"110104", "海淀区", "110100"},
            {"110105", "丰台区", "110100"},
            {"310000", "上海市", "0"},
            {"310100", "上海市", "310000"},
            {"310101", "黄浦区", "310100"},
            {"310102", "徐汇区", "310100"},
            {"310103", "静安区", "310100"},
            {"310104", "浦东新区", "310100"},
            {"440000", "广东省", "0"},
            {"440100", "广州市", "440000"},
            {"440101", "越秀区", "440100"},
            {"440102", "海珠区", "440100"},
            {"440103", "天河区", "440100"},
            {"440104", "白云区", "440100"},
            {"440300", "深圳市", "440000"},
            {"440301", "罗湖区", "440300"},
            {"440302", "福田区", "440300"},
            {"440303", "南山区", "440300"},
            {"440304", "宝安区", "440300"},
            {"330000", "浙江省", "0"},
            {"330100", "杭州市", "330000"},
            {"330101", "上城区", "330100"},
            {"330102", "拱墅区", "330100"},
            {"330103", "西湖区", "330100"},
            {"330104", "滨江区", "330100"},
            {"330200", "宁波市", "330000"},
            {"330201", "海曙区", "330200"},
            {"330202", "江北区", "330200"},
            {"330203", "鄞州区", "330200"},
            {"320000", "江苏省", "0"},
            {"320100", "南京市", "320000"},
            {"320101", "玄武区", "320100"},
            {"320102", "秦淮区", "320100"},
            {"320103", "鼓楼区", "320100"},
            {"320500", "苏州市", "320000"},
            {"320501", "姑苏区", "320500"},
            {"320502", "吴中区", "320500"},
            {"320503", "工业园区", "320500"},
    };

    private static final Map<String, String[]> BY_ID = new HashMap<>();

    static {
        for (String[] area : AREAS) {
            BY_ID.put(area[0], area);
        }
    }

    /** The area's name, or null for an unknown id. */
    static String name(String areaId) {
        String[] area = areaId == null ? null : BY_ID.get(areaId.trim());
        return area == null ? null : area[1];
    }

    /** Province + city + district names of a known area id, or null. */
    static String fullName(String areaId) {
        String[] area = areaId == null ? null : BY_ID.get(areaId.trim());
        if (area == null) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (String[] a = area; a != null; a = BY_ID.get(a[2])) {
            name.insert(0, a[1]);
        }
        return name.toString();
    }
}
