/*
 * Binds a list of Offer objects to ListView rows, each showing the offer's thumbnail, app name, a
 * "Coins: " points label and its text. Layouts and view ids are looked up by resource name at
 * runtime, not through generated constants. Images load through the application-wide Volley
 * ImageLoader held by AppController.
 */
package valdaza.efountain.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import valdaza.efountain.app.AppController;
import valdaza.efountain.model.Offer;

public class CustomListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Offer> offerItems;
    /**
     * Fetched when the adapter is built; getView fetches it again if it is still null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public CustomListAdapter(Activity activity, List<Offer> offerItems) {
        this.activity = activity;
        this.offerItems = offerItems;
    }

    @Override
    public int getCount() {
        return offerItems.size();
    }

    @Override
    public Object getItem(int location) {
        return offerItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows the row's place in the list
        // rather than the offer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is created lazily on the first row, from the activity given to the
        // constructor.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row from the ListView is reused as is; only new rows are inflated from the
        // layout named "list", with no parent attached.
        if (convertView == null) {
            int listLayoutId = activity.getResources().getIdentifier("list", "layout", activity.getPackageName());
            convertView = inflater.inflate(listLayoutId , null);
        }


        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // Ids are resolved by name on every call, so the row layout must contain views named
        // thumbnail, appName, points and appDesc.
        int thumbnailId = activity.getResources().getIdentifier("thumbnail", "id", activity.getPackageName());
        NetworkImageView thumbNail = convertView.findViewById(thumbnailId);
        int titleId = activity.getResources().getIdentifier("appName", "id", activity.getPackageName());
        int pointsId= activity.getResources().getIdentifier("points", "id", activity.getPackageName());
        int appDescId= activity.getResources().getIdentifier("appDesc", "id", activity.getPackageName());

        TextView title = convertView.findViewById(titleId);
        TextView points = convertView.findViewById(pointsId);
        TextView appDesc = convertView.findViewById(appDescId);

        // getting offer data for the row
        Offer m = offerItems.get(position);

        // thumbnail image
        thumbNail.setImageUrl(m.getImageUrl(), imageLoader);

        // title
        title.setText(m.getAppName());

        // points
        points.setText("Coins: " + m.getPoints());

        // description

        appDesc.setText(m.getText());

        return convertView;
    }

}
