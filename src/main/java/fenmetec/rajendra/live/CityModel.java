/*
 * Holds a city's id and name, set once at construction and read back through getters.
 */
package fenmetec.rajendra.live;

public class CityModel {
    private final String col_city_id, city_name;

    public CityModel(String col_city_id, String city_name, String state_id) {
        this.col_city_id = col_city_id;
        this.city_name = city_name;
    }

    public String getCol_city_id() {
        return col_city_id;
    }

    public String getCity_name() {
        return city_name;
    }
}
