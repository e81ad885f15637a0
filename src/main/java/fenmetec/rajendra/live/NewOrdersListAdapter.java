/*
 * Adapts a list of OrderData to booking rows and gives each row a search filter and an accept
 * action. The constructor keeps a private copy of the full list in originalList. LocalityFilter
 * matches against that copy, then clears and refills the adapter's own contents, which getView
 * reads through the shared list field. getView picks the row's button from the order status, and
 * the accept icon asks for confirmation before acceptOrder posts to the server. On an "added"
 * reply it opens the tracking screen with the order's details.
 */
package fenmetec.rajendra.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrdersListAdapter extends ArrayAdapter<OrderData>{
    Context context;
    /**
     * The same list object handed to ArrayAdapter, so the adapter's clear() and add() change it
     * and getView's positions follow the filtered rows.
     */
    List<OrderData> list;
    /**
     * Only "b" keeps the hosting activity open after a successful accept; both fetches in
     * NewOrdersActivity pass "a".
     */
    String fromact;
    /**
     * Builds the matching rows in performFiltering on a worker thread and applies them in
     * publishResults on the UI thread, as android.widget.Filter arranges.
     */
    private class LocalityFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty constraint returns the whole original list; the activity's search box never
            // sends one, since its text always starts with "$".
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<OrderData> filteredItems = new ArrayList<>();

                for (int i = 0, l = originalList.size(); i < l; i++) {
                    OrderData data = originalList.get(i);

                    // Queries starting with "$" match customer number or order id
                    String prefix=constraint.toString().substring(0,1);
                    // A constraint not starting with "$" matches nothing and empties the list.
                    // With only "$", the query is empty and every string contains it, so clearing
                    // the search box brings back all rows.
                    if(prefix.equals("$")) {
                        String query=constraint.toString().toLowerCase().substring(1);
                        // Matching is a case-insensitive substring test: "$12" keeps order 3125
                        // and a number ending in 012.
                        if (data.getCol_user_number().toLowerCase().contains(query) || data.getCol_order_id().toLowerCase().contains(query))
                            filteredItems.add(data);
                    }

                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The results replace the adapter's rows: clear() empties the shared list and each
            // match is added back, so later getView calls see only the matches.
            filterList = (ArrayList<OrderData>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filterList.size(); i < l; i++)
                add(filterList.get(i));
            notifyDataSetInvalidated();
        }
    }

    LocalityFilter filter;
    private ArrayList<OrderData> filterList;

    /**
     * Full set of rows captured at construction; filtering always starts from it, so narrowing and
     * then widening a search restores rows removed earlier.
     */
    private ArrayList<OrderData> originalList;

    public NewOrdersListAdapter(Context context, int resource, List<OrderData> list,String fromact) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
        this.fromact = fromact;

        this.filterList = new ArrayList<OrderData>();
        this.filterList.addAll(list);

        // Has to be a separate copy because publishResults clears the list passed in, which
        // ArrayAdapter uses as its own storage.
        this.originalList = new ArrayList<OrderData>();
        this.originalList.addAll(list);

    }


    @Override
    public Filter getFilter() {
        // Created once and reused, so every search on this adapter goes through the same filter
        // instance.
        if (filter == null)
            filter = new LocalityFilter();
        return filter;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so buttons and listeners set for
        // one order never carry over to another.
        LayoutInflater inflater = LayoutInflater.from(context);
        View vi = inflater.inflate(R.layout.all_agent_adapter, parent, false);

        TextView icon = (TextView) vi.findViewById(R.id.pro_icon);
        TextView name = (TextView) vi.findViewById(R.id.pro_name);
        TextView category = (TextView) vi.findViewById(R.id.pro_category);
        TextView level = (TextView) vi.findViewById(R.id.pro_level);
        ImageView acceptIcon=(ImageView)vi.findViewById(R.id.calltutor);
        Button btnorderaccepted=(Button)vi.findViewById(R.id.btnorderaccepted);
        LinearLayout actionLayout=(LinearLayout)vi.findViewById(R.id.orderactionlayout);
        // The icon shows the first letter of the customer name, so an empty name throws here.
        icon.setText(""+list.get(position).getCol_name().charAt(0));
        name.setText("Order Id: "+list.get(position).getCol_order_id());
        category.setText(list.get(position).getCol_user_number());
        level.setText(list.get(position).getCol_name());

            // Status "1" hides the action area and makes the button open tracking for this order;
            // statuses other than 1, 2, 3 and 6 keep the row as inflated.
            if(list.get(position).getCol_order_status().equals("1")) {
                actionLayout.setVisibility(View.GONE);
                btnorderaccepted.setVisibility(View.VISIBLE);

                btnorderaccepted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Activity) context).finish();
                        Intent i = new Intent(context, AllFragmentSetActivity.class);
                        i.putExtra("page", "afteruserbook");
                        i.putExtra("title", "Track Booking");
                        i.putExtra("custnum", list.get(position).getCol_user_number());
                        i.putExtra("custname", list.get(position).getCol_name());
                        // col_status is sent under the custlocation key, the same way acceptOrder
                        // sends it.
                        i.putExtra("custlocation", list.get(position).getCol_status());
                        i.putExtra("custotp", list.get(position).getCol_order_otp());
                        i.putExtra("custlat", list.get(position).getCol_user_lat());
                        i.putExtra("custlong", list.get(position).getCol_user_long());
                        i.putExtra("orderid", list.get(position).getCol_order_id());
                        context.startActivity(i);
                    }
                });
            }
            else if(list.get(position).getCol_order_status().equals("6")){
                actionLayout.setVisibility(View.GONE);
                btnorderaccepted.setVisibility(View.VISIBLE);
                btnorderaccepted.setText("CANCELLED");
            }
            else if(list.get(position).getCol_order_status().equals("2")) {
                actionLayout.setVisibility(View.GONE);
                btnorderaccepted.setVisibility(View.VISIBLE);
                btnorderaccepted.setText("SUBMIT REPORT");
                    // Status "2" opens DrillingDriver and passes it only the order id.
                    btnorderaccepted.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context, DrillingDriver.class);
                            i.putExtra("orderid", list.get(position).getCol_order_id());
                            context.startActivity(i);
                        }
                    });
            }
            else if(list.get(position).getCol_order_status().equals("3")) {

                // Status "3" also relabels the button without setting a listener.
                actionLayout.setVisibility(View.GONE);
                btnorderaccepted.setVisibility(View.VISIBLE);
                btnorderaccepted.setText("ORDER COMPELTED");
            }
        acceptIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("Are you sure ");
                pDialog.setContentText("you want to accept this booking ?");
                pDialog.show();
                // The accept request is sent from the confirm button alone; closing the dialog
                // otherwise sends nothing.
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        // The order id is passed twice, once for the request body and once as the
                        // tracking extra, and col_status travels as the address.
                        acceptOrder(list.get(position).getCol_order_id(), context,list.get(position).getCol_user_number(),list.get(position).getCol_name(),list.get(position).getCol_order_otp(),list.get(position).getCol_user_lat(),list.get(position).getCol_user_long(),
                                list.get(position).getCol_order_id(),list.get(position).getCol_status());
                    }
                });

            }
        });

        return vi;
    }
    // Sends the accept request for the order and opens tracking on success
    private void acceptOrder(final String col_order_id , final Context activity, final String col_user_number, final String col_name, final String col_order_otp, final String col_user_lat, final String col_user_long, final String colOrderId, final String address)
    {
        // Posts the order id with the session's user and rig ids to RequestUrl.ACCEPT_ORDER; the
        // reply is plain text, checked by substring.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                RequestUrl.ACCEPT_ORDER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("responseofadduser", response.toString());
                // "added" is tested first, so a reply containing both words counts as accepted.
                if (response.contains("added")) {
                    Toast.makeText(getContext(), "Order accepted successfully", Toast.LENGTH_SHORT).show();

                    if(!fromact.equals("b"))
                    ((Activity) activity).finish();

                    // The intent uses the adapter's context field, which is the same object
                    // getView passes in as activity.
                    Intent i = new Intent(context, AllFragmentSetActivity.class);
                    i.putExtra("page", "afteruserbook");
                    i.putExtra("title", "Track Booking");
                    i.putExtra("custnum", col_user_number);
                    i.putExtra("custname", col_name);
                    i.putExtra("custlocation", address);
                    i.putExtra("custotp", col_order_otp);
                    i.putExtra("custlat", col_user_lat);
                    i.putExtra("custlong", col_user_long);
                    i.putExtra("orderid", colOrderId);
                    context.startActivity(i);

                } else if (response.contains("already")) {
                    Toast.makeText(getContext(), "Order already accepted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Error Occured", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are logged and end in the same generic toast as an
                // unknown reply.
                Log.e("userloginactivity", "getting exception" + error.toString());
                Toast.makeText(getContext(), "Error Occured", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The concatenation turns a null id into the text "null" rather than leaving the
                // parameter out.
                params.put("order_id", "" + col_order_id);
                // Session values are read when Volley builds the body, not when acceptOrder is
                // called.
                params.put("user_id", MainActivity.session.getUserId());
                params.put("rig_id", MainActivity.session.getRigId());
                return params;
            }

        };
        Volley.newRequestQueue(getContext()).add(strReq);
    }
}
