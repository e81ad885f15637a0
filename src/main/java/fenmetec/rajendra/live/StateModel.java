/*
 * Pairs a state id with a state name; both are final, set once by the constructor and returned
 * unchanged by the getters.
 */
package fenmetec.rajendra.live;

public class StateModel {
    private final String col_state_id, state_name;

    public StateModel(String col_state_id, String state_name) {
        this.col_state_id = col_state_id;
        this.state_name = state_name;
    }

    public String getCol_state_id() {
        return col_state_id;
    }

    public String getState_name() {
        return state_name;
    }
}
