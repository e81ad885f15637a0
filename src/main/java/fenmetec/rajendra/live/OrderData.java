/*
 * Plain holder for one booking row, with thirteen string fields taken from the server's JSON and a
 * getter and setter for each; NewOrdersActivity creates it and NewOrdersListAdapter reads it.
 */
package fenmetec.rajendra.live;

public class OrderData {


    /**
     * Every value stays text, including coordinates and status codes; the adapter compares
     * col_order_status with "1", "2", "3" and "6" as strings and passes the coordinates on
     * unparsed.
     */
    String col_order_id,col_user_id,col_user_lat,col_user_long,col_driver_id,col_rig_id,col_rig_type,col_order_otp,col_order_on,col_order_status,col_status,col_name,col_user_number;

    public String getCol_user_id() {
        return col_user_id;
    }

    public void setCol_user_id(String col_user_id) {
        this.col_user_id = col_user_id;
    }

    public String getCol_user_lat() {
        return col_user_lat;
    }

    public void setCol_user_lat(String col_user_lat) {
        this.col_user_lat = col_user_lat;
    }

    public String getCol_user_long() {
        return col_user_long;
    }

    public void setCol_user_long(String col_user_long) {
        this.col_user_long = col_user_long;
    }

    public String getCol_driver_id() {
        return col_driver_id;
    }

    public void setCol_driver_id(String col_driver_id) {
        this.col_driver_id = col_driver_id;
    }

    public String getCol_rig_id() {
        return col_rig_id;
    }

    public void setCol_rig_id(String col_rig_id) {
        this.col_rig_id = col_rig_id;
    }

    public String getCol_rig_type() {
        return col_rig_type;
    }

    public void setCol_rig_type(String col_rig_type) {
        this.col_rig_type = col_rig_type;
    }

    public String getCol_order_otp() {
        return col_order_otp;
    }

    public void setCol_order_otp(String col_order_otp) {
        this.col_order_otp = col_order_otp;
    }

    public String getCol_order_on() {
        return col_order_on;
    }

    public void setCol_order_on(String col_order_on) {
        this.col_order_on = col_order_on;
    }

    /**
     * Compared as a string by the adapter, so a status sent as "01" or " 1" matches none of its
     * cases and the row keeps its default layout.
     */
    public String getCol_order_status() {
        return col_order_status;
    }

    public void setCol_order_status(String col_order_status) {
        this.col_order_status = col_order_status;
    }

    /**
     * The adapter forwards this value to tracking as the custlocation extra.
     */
    public String getCol_status() {
        return col_status;
    }

    public void setCol_status(String col_status) {
        this.col_status = col_status;
    }

    public String getCol_order_id() {
        return col_order_id;
    }

    public void setCol_order_id(String col_order_id) {
        this.col_order_id = col_order_id;
    }

    /**
     * getView shows its first character as the row icon, so it needs at least one character.
     */
    public String getCol_name() {
        return col_name;
    }

    public void setCol_name(String col_name) {
        this.col_name = col_name;
    }

    /**
     * Shown under the row title and searched by the "$" filter together with the order id.
     */
    public String getCol_user_number() {
        return col_user_number;
    }

    public void setCol_user_number(String col_user_number) {
        this.col_user_number = col_user_number;
    }

    /**
     * Arguments come in the same order as the JSON keys read in NewOrdersActivity; since all
     * thirteen are Strings, swapping two still compiles and only shows up as wrong data on screen.
     */
    public OrderData(String col_order_id,String col_user_id,String col_user_lat,String col_user_long,String col_driver_id,String col_rig_id,
                     String col_rig_type,String col_order_otp,String col_order_on,String col_order_status,String col_status,String col_name,
                     String col_user_number) {
        this.col_order_id = col_order_id;
        this.col_user_id = col_user_id;
        this.col_user_lat = col_user_lat;
        this.col_user_long = col_user_long;
        this.col_driver_id = col_driver_id;
        this.col_rig_id = col_rig_id;
        this.col_rig_type = col_rig_type;
        this.col_order_otp = col_order_otp;
        this.col_order_on = col_order_on;
        this.col_order_status = col_order_status;
        this.col_status = col_status;
        this.col_name = col_name;
        this.col_user_number = col_user_number;

    }

}
