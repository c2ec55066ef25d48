/*
 * Shows one day's meals as cards, lets the user pick one item per meal with optional addons, keeps
 * running nutrition totals and posts the picks to the server. onCreateView reads the API token and
 * the arguments, then either requests the meal list directly or, when isMealSelected is "1", first
 * requests the saved order and chains into the meal-list request, so saved rows exist before the
 * list is parsed. Each parsed meal gets a card from add_meal, with a horizontal category list and
 * a ViewPager whose pages come from MealItemsAdapter. Selection lives in arr_selected_meals, one
 * {meal_id, category_id, item_id, addon ids} row per meal position; the page select buttons and
 * the addon dialog write it and the save button reads it. Item photos open a rating fragment whose
 * result comes back through onActivityResult, keyed by the generated id of the page that opened
 * it.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two request callbacks, the per-page listeners and the addon dialog all share the fields
 * below. One position means the same meal in all_day_meals, viewPagers, arr_selected_meals and
 * saved_item_ids, so cards must be built in the order the meals were parsed.
 */
public class DayMeals extends Fragment {
	/**
	 * Root view inflated in onCreateView; initViews looks up every screen widget inside it, and
	 * add_meal appends cards under its ll_meals_container.
	 */
	View v;
	Context ctx;
	String content;
	LinearLayout ll_meals_container,ll_totals_panel;
	/**
	 * Each request method replaces this dialog; the callbacks read the field when they run, so
	 * they hide whichever instance was created last.
	 */
	ProgressDialog pd;
	String day,title;
	/**
	 * The four tv_total_* views hold the running totals as whole-number text, which selectMeal
	 * parses, changes and writes back on each select or deselect.
	 */
	TextView tv_content,tv_day_date,tv_total_protien_val,tv_total_fat_val,tv_total_carb_val,tv_total_calories_val,tv_package_name;
	Calendar calendar;
	String language,context;
	TextView toolbarTextView;
	Button btn_save;
	Dialog foodaddon_dialog;
	//api_json
	String api_token="",json_url;
	/**
	 * Meal models from the meal-list response, in server order; add_meal reads the entry at
	 * counter, and category clicks look up items here by meal_count and category_count.
	 */
	ArrayList<Meal> all_day_meals=new ArrayList<>();
	/**
	 * Meal models from the saved-order response, in server order, with every category, item and
	 * addon flagged "1".
	 */
	ArrayList<Meal> all_saved_day_meals=new ArrayList<>();
	/**
	 * One pager per card, appended by add_meal, so list position equals meal position; a category
	 * click swaps the adapter of the pager at its meal_count.
	 */
	ArrayList<ViewPager> viewPagers = new ArrayList<>();
	/**
	 * Captured in onCreateView and used by openSetRatingScreen to push the rating fragment.
	 */
	FragmentManager fragmentManager;
	/**
	 * Shared-preferences key under which the API token is stored.
	 */
	private static final String API_TOKEN = "API_TOKEN";
	SharedPreferences.Editor editor;
	SharedPreferences sharedPrefs;
	/**
	 * Overwritten by each add_meal call with the full category list of the meal being carded,
	 * including categories with no items.
	 */
	private List<MealCategories> mealCategories;
	private MealCategoriesAdapter mealCategoriesAdapter;
	/**
	 * day_id is sent by the save request; isMealSelected "1" selects the saved-order path;
	 * formated_date holds the heading text, swapped for formated_date_ar in Arabic.
	 */
	String day_id="",isMealSelected="",formated_date="",formated_date_ar="";
	/**
	 * Twelve month names indexed by month number minus one in onCreateView.
	 */
	String[] arr_months_ar={"يناير","فبراير","مارس","ابريل","مايو","يونيو","يوليو","أغسطس","سبتمبر","أكتوبر","نوفمبر","ديسمبر"};
	/**
	 * Seven weekday names whose order starts at Saturday, matching the index chosen for each
	 * English weekday name in onCreateView.
	 */
	String[] arr_weekday_ar={"السبت","الأحد","الإثنين","الثلاثاء","الأربعاء","الخميس","الجمعة"};
	/**
	 * Saved item id per meal position, allocated only on the saved-order path; add_meal fills it
	 * and a page clears its entry after auto-selecting that item once.
	 */
	String[] saved_item_ids;
	/**
	 * Key and value are both meal_id+category_id+item_id+addon_id joined without separators, for
	 * example "1", "12", "3", "4" giving "11234"; an entry means that addon is ticked and the
	 * addon dialog pre-checks from it.
	 */
	HashMap<String,String> hashMap_selected_addons=new HashMap<String,String>();
	HashMap<String,ArrayList<ImageView>> hashMap_prev_selected_addons_per_meal =new HashMap<String,ArrayList<ImageView>>();
	HashMap<String,ArrayList<Button>> hashMap_btn_prev_selected_items_per_meal =new HashMap<String,ArrayList<Button>>();
	HashMap<Integer,ArrayList<LinearLayout>> hashMap_ll_prev_selected_items_per_meal =new HashMap<Integer,ArrayList<LinearLayout>>();
	/**
	 * Page view id to page layout, filled by instantiateItem; onActivityResult finds the rating
	 * bar to refresh through it.
	 */
	HashMap<Integer,View> hashMap_v_prev_selected_items_per_meal =new HashMap<Integer,View>();
	/**
	 * Page view id to the items list that page was built from, so onActivityResult can update the
	 * rating of the item at a given position.
	 */
	HashMap<Integer,ArrayList<MealCategoryItems>> hashMap_items_list_record=new HashMap<Integer,ArrayList<MealCategoryItems>>();
	ArrayList<Button> arr_btn_prev_selected_items_per_meal =new ArrayList<Button>();
	ArrayList<LinearLayout> arr_ll_prev_selected_items_per_meal =new ArrayList<LinearLayout>();
	ArrayList<ImageView> arr_prev_selected_addons_per_meal =new ArrayList<ImageView>();
	/**
	 * A non-empty package_id turns the screen into a view-only package listing: no save, select or
	 * addon controls, no totals, a different toolbar title and an extra query parameter.
	 */
	String package_id="",package_title="";
	/**
	 * counter is the position of the next meal to card in add_meal and also becomes that card's
	 * view id.
	 */
	int counter=0;int init=0;
	/**
	 * Rows are {meal_id, category_id, item_id, String[] addon ids}; arr_saved_selected_meals has
	 * the same shape but is built from the saved-order response.
	 */
	Object[][] arr_selected_meals, arr_saved_selected_meals;
	/**
	 * arr_selected_addons is rebuilt with eight slots on each addon-dialog opening, where slot k
	 * belongs to addons.get(k); arr_temp_selected_addons holds the row's previous addon array
	 * during pre-fill.
	 */
	String[] arr_prev_selected_addons =new String[3],arr_selected_addons,arr_temp_selected_addons;

	/**
	 * The lifecycle does not call onResume again when a resumed page only becomes visible, so this
	 * forwards that case to run the visible-only branch.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Both checks are needed: visibility alone could arrive before the fragment is resumed,
		// and onResume would then run too early.
		if (isVisibleToUser && isResumed()) {
			onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pages that are resumed but not visible skip the reset below.
		if(!getUserVisibleHint()){
			return;
		}
		//Fragment Visible
		counter=0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the host attaches the returned view.
		v = inflater.inflate(R.layout.day_meals_screen, container, false);
		ctx=getActivity();

		//get token from shared preferences
		sharedPrefs=ctx.getSharedPreferences("net.brivaria.enin9diet",Context.MODE_PRIVATE);
		// Null when no token was stored; the value is then placed into the request URLs and bodies
		// as it is.
		api_token=sharedPrefs.getString(API_TOKEN,null);
		editor = sharedPrefs.edit();

		// Kept for openSetRatingScreen, which runs later from a photo click.
		fragmentManager = getFragmentManager();

		// Without arguments no request is made, but the date code below still reads day.
		if (getArguments() != null) {
			day = getArguments().getString("day");
			day_id=getArguments().getString("day_id");
			isMealSelected=getArguments().getString("isMealSelected");

			package_id=getArguments().getString("package_id");
			package_title=getArguments().getString("package_title");

			Log.d("DEBUGAPI","test day >>>"+day);
			Log.d("DEBUGAPI","isMealSelected >>>"+isMealSelected);
			Log.d("DEBUGAPI","package_id >>>"+package_id);

			// The string "1" means this day already has a saved order, so the saved rows are
			// loaded first and the meal-list request follows from that response.
			if(isMealSelected!=null&&isMealSelected.equalsIgnoreCase("1")) {
				try {
					// The callbacks of this request use ll_meals_container, which initViews sets
					// further down; this works because the response only arrives after the request
					// is queued and this method has returned.
					call_api_get_saved_meals_list();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					// Fresh path: no saved rows exist, so no category, item or addon is flagged
					// selected while parsing.
					call_api_get_meals_list();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


		}

		//initial formatting of date
		String date_str =day; //Sets the input date string
		// The single-letter M and d fields accept one- or two-digit month and day parts in the day
		// argument.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH); //Sets the input format

		SimpleDateFormat outputFormat; //Format you want to convert it to

		Date date = null;
		try {
			date = inputFormat.parse(date_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// dayName, monthName and fullDate are English strings built from the parsed date;
		// month_number and dayNumber feed the Arabic heading below.
		outputFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH); //The format, EEEE is Day (Monday)
		String dayName = outputFormat.format(date);

		outputFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH); //MMMM is month in text (January)
		String monthName= outputFormat.format(date);

		outputFormat = new SimpleDateFormat("M", Locale.ENGLISH);
		// Unpadded month number, so it can index arr_months_ar after subtracting one.
		String month_number= outputFormat.format(date);//the month number (1)

		outputFormat = new SimpleDateFormat("EEEE,d MMMM yyyy", Locale.ENGLISH);
		String fullDate =  outputFormat.format(date);

		outputFormat = new SimpleDateFormat("d", Locale.ENGLISH); //Day of month as number, (1)
		String dayNumber =  outputFormat.format(date);

		// English heading with an ordinal day, built by getFormattedDate; the Arabic branch reads
		// the weekday name from it.
		formated_date=getFormattedDate(date);

		// The Arabic heading is built from the English weekday name, the day number, the Arabic
		// month and the year.
		if(AppHelper.isAr(ctx)){//ar

			// Only one weekday name can appear, so at most one branch sets formated_date_ar.
			if (formated_date.contains("Saturday")) {
				formated_date_ar=arr_weekday_ar[0];
			}else if (formated_date.contains("Sunday")) {
				formated_date_ar=arr_weekday_ar[1];
			}else if (formated_date.contains("Monday")) {
				formated_date_ar=arr_weekday_ar[2];
			}else if (formated_date.contains("Tuesday")) {
				formated_date_ar=arr_weekday_ar[3];
			}else if (formated_date.contains("Wednesday")) {
				formated_date_ar=arr_weekday_ar[4];
			}else if (formated_date.contains("Thursday")) {
				formated_date_ar=arr_weekday_ar[5];
			}else if (formated_date.contains("Friday")) {
				formated_date_ar=arr_weekday_ar[6];
			}

			// The Arabic comma separates the weekday from the rest of the heading.
			formated_date_ar=formated_date_ar+" ، ";
			// For dayNumber "5" and month_number "3" this appends "5", two spaces,
			// arr_months_ar[2], a comma and the year; the year is the first dash-separated part of
			// the day argument, not a field of the parsed date.
			formated_date_ar=formated_date_ar+dayNumber+"  "+(arr_months_ar[Integer.parseInt(month_number)-1])+" ، "+day.split("-")[0];

			// This has to finish before initViews, which copies formated_date into tv_day_date
			// once.
			formated_date=formated_date_ar;
		}


		//init view
		initViews();

		//update toolbar
		toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
		// Empty package_id means selection mode with its own title; otherwise the screen only
		// lists the package's meals.
		if(AppHelper.isEmptyString(package_id)){
			toolbarTextView.setText(ctx.getString(R.string.select_your_meal));
		}else{
			toolbarTextView.setText(ctx.getString(R.string.view_meals));
		}

		// Cards are added to this view later, when the meal-list response arrives.
		return v;
	}


	/**
	 * Builds "Weekday, <day><suffix> of Month year" in English, with the ordinal suffix picked
	 * from the day of month: 1st, 2nd, 3rd, 21st, 22nd, 23rd, 31st, and "th" for the rest.
	 */
	public static String getFormattedDate(Date date){
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTime(date);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		// 11 to 18 need "th" even though 11, 12 and 13 end in 1, 2 and 3; 19 falls through to the
		// switch, and 19 % 10 = 9 also gives "th".
		if (dayOfMonth>10 && dayOfMonth<19) {
			return new SimpleDateFormat("EEEE',' d'th' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
		}

		// For 22, 22 % 10 = 2 gives "22nd"; 10, 20 and 30 leave 0 and take the default "th".
		switch (dayOfMonth % 10) {
			case 1:  return new SimpleDateFormat("EEEE',' d'st' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
			case 2:  return new SimpleDateFormat("EEEE',' d'nd' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
			case 3:  return new SimpleDateFormat("EEEE',' d'rd' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
			default: return new SimpleDateFormat("EEEE',' d'th' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
		}
	}

	/**
	 * Finds the screen widgets, writes the heading and sets up either the save button (selection
	 * mode) or the view-only package layout.
	 */
	private void initViews() {
		//buttons
		btn_save=(Button)v.findViewById(R.id.btn_save);

		// Container that add_meal appends one card per meal to.
		ll_meals_container=(LinearLayout)v.findViewById(R.id.ll_meals_container);
		ll_totals_panel=(LinearLayout)v.findViewById(R.id.ll_totals_panel);

		tv_day_date=(TextView)v.findViewById(R.id.tv_day_date);
		tv_total_protien_val=(TextView)v.findViewById(R.id.tv_total_protien_val);
		tv_total_fat_val=(TextView)v.findViewById(R.id.tv_total_fat_val);
		tv_total_carb_val=(TextView)v.findViewById(R.id.tv_total_carb_val);
		tv_total_calories_val=(TextView)v.findViewById(R.id.tv_total_calories_val);

		// formated_date must already be final here; it is not written to this view again.
		tv_day_date.setText(formated_date);


		// The save handler below runs only in selection mode, where pages show select and addon
		// controls.
		if(AppHelper.isEmptyString(package_id)){
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					Log.d("DEBUGAPI","arr_saved_selected_meals >>>"+Arrays.deepToString(arr_saved_selected_meals));
					Log.d("DEBUGAPI","arr_selected_meals >>>"+Arrays.deepToString(arr_selected_meals));

					//validate to ensure to selection of all meals

					int empty_count=0;
					// Counts meal rows with no item id; each meal needs a picked item before
					// saving, so with 4 meals and 3 picks empty_count is 1 and only a toast is
					// shown.
					for(int i=0;i<arr_selected_meals.length;i++) {
						if(AppHelper.isEmptyString((String)arr_selected_meals[i][2])){
							empty_count+=1;
						}
					}

					// Saving only with zero empty rows means the request always sends an item id
					// for every meal.
					if(empty_count==0){
						try {
							call_api_save_item_for_day();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getActivity(),ctx.getResources().getString(R.string.select_all_meals),Toast.LENGTH_LONG).show();
					}
				}
			});
		}else{
			// Package view: totals are hidden because nothing can be selected, and the package
			// title replaces them.
			ll_totals_panel.setVisibility(View.GONE);
			tv_package_name=(TextView)v.findViewById(R.id.tv_package_name);
			tv_package_name.setVisibility(View.VISIBLE);
			tv_package_name.setText(package_title);
			btn_save.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests the meal list for the day, turns the JSON into Meal, MealCategories,
	 * MealCategoryItems and MealItemAddons models, flags the parts that match saved rows, and
	 * builds one card per meal as soon as that meal is parsed.
	 */
	private void call_api_get_meals_list() throws JSONException {

		//show loading bar
		pd = new ProgressDialog(getActivity());
		// Indeterminate spinner; it is cancelable, so the user can dismiss it before the response.
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(ctx.getString(R.string.processing_wait));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();

		// The query string carries the token and the day; package_id is added only for the package
		// view.
		String url="https://mealplan.example/api/v1/user/meals?api_token="+api_token+"&day="+day;

		if(!AppHelper.isEmptyString(package_id)){
			url=url+"&package_id="+package_id;
		}
		Log.d("DEBUGAPI","package_id  >>> "+package_id);

		// The same token and day are also serialized as a JSON body, which getBody below returns.
		JSONObject postData = new JSONObject();
		postData.put("api_token", api_token);
		postData.put("day", day);


		final String requestBody = postData.toString();

		// The listener and error listener run later, once the request queue gets a reply.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Hidden before parsing, so a parse failure still removes the spinner.
						pd.hide();
						Log.d("DEBUGAPI","Get Meals List >>> "+response);

						JSONObject json_resp_obj = null;
						String message="";

						try {
							// If "message" is missing, the parsed object is kept and message stays
							// empty, so the status check below still runs.
							json_resp_obj = new JSONObject(response);
							message=json_resp_obj.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							// Anything other than status 200, or a reply that was not JSON, shows
							// no cards; a non-200 reply shows the server message.
							if (json_resp_obj!=null&&json_resp_obj.getInt("status") == 200) {

								//Parsing JSON
								JSONObject json_data_obj = json_resp_obj.getJSONObject("data");

								//retrieved meal list
								JSONArray json_arr_meals=json_data_obj.getJSONArray("meals");

								// Both prefixes must be present: getString throws JSONException,
								// which ends parsing in the catch below.
								String prefix_photo_addons=json_data_obj.getString("prefix_photo_addons");
								String prefix_photo_item=json_data_obj.getString("prefix_photo_item");


								Log.d("DEBUGAPI","Meals length >>>"+json_arr_meals.length());

								//init selected_meals array obj
								arr_selected_meals=new Object[json_arr_meals.length()][4];

								// arr_selected_meals, sized just above to one row per meal, starts
								// with every cell null until a page select fills its row.
								for (int i = 0; i < json_arr_meals.length(); i++) {
									JSONObject json_obj_meal = json_arr_meals.getJSONObject(i);
									ArrayList<MealCategories> categories = new ArrayList<>();


									String meal_id=json_obj_meal.getString("id");
									String meal_titleAr=json_obj_meal.getString("titleAr");
									String meal_titleEn=json_obj_meal.getString("titleEn");
									String meal_ordering=json_obj_meal.getString("ordering");
									String meal_active=json_obj_meal.getString("active");

									JSONObject json_obj_pivot = json_obj_meal.getJSONObject("pivot");
									String meal_package_id=json_obj_pivot.getString("package_id");
									String meal_pivot_meal_id=json_obj_pivot.getString("meal_id");

									// Pivot ties the meal to its package, taken from the meal's
									// pivot object.
									MealPivot pivot = new MealPivot(meal_package_id,meal_pivot_meal_id);

									JSONArray json_arr_categories=json_obj_meal.getJSONArray("categories");

									Log.d("DEBUGAPI","categories length >>>"+json_arr_categories.length());

									// Categories keep server order; j becomes the category's
									// category_count for later lookups.
									for (int j = 0; j < json_arr_categories.length(); j++) {
										JSONObject json_obj_category = json_arr_categories.getJSONObject(j);

										ArrayList<MealCategoryItems> items = new ArrayList<>();
										// "0" unless the saved row for this meal names this
										// category.
										String selected_categories="0";

										String cat_id=json_obj_category.getString("id");
										String cat_titleAr=json_obj_category.getString("titleAr");
										String cat_titleEn=json_obj_category.getString("titleEn");
										String cat_ordering=json_obj_category.getString("ordering");
										String cat_active=json_obj_category.getString("active");
										String cat_meal_id=json_obj_category.getString("meal_id");



										JSONArray json_arr_items=json_obj_category.getJSONArray("items");

										Log.d("DEBUGAPI","items length >>>"+json_arr_items.length());

										// Saved rows are matched by position, so this is done only
										// when the saved order has exactly as many meals as the
										// list; otherwise no category, item or addon is flagged.
										if(arr_saved_selected_meals!=null){
											if(arr_saved_selected_meals.length==json_arr_meals.length()){
												// Column 1 of the saved row is its category id.
												if(((String)arr_saved_selected_meals[i][1]).equalsIgnoreCase(cat_id)){ //category saved , set category selected
													Log.d("DEBUGAPI","selected_categories >>>"+cat_id);
													Log.d("DEBUGAPI","selected_categories >>>"+cat_titleEn);
													selected_categories="1";
												}
											}
										}


										// k becomes the item's item_count, its page position in
										// the category pager.
										for (int k = 0; k < json_arr_items.length(); k++) {

											JSONObject json_obj_items = json_arr_items.getJSONObject(k);
											ArrayList<MealItemAddons> addons = new ArrayList<>();
											String selected_items="0";

											String item_id=json_obj_items.getString("id");
											String item_titleAr=json_obj_items.getString("titleAr");
											String item_titleEn=json_obj_items.getString("titleEn");
											String item_active=json_obj_items.getString("active");
											String item_protien=json_obj_items.getString("protien");
											String item_fat=json_obj_items.getString("fat");
											String item_carb=json_obj_items.getString("carb");
											String item_calories=json_obj_items.getString("calories");
											String item_photo=json_obj_items.getString("photo");
											String item_detailsAr=json_obj_items.getString("detailsAr");
											String item_detailsEn=json_obj_items.getString("detailsEn");
											String item_category_id=json_obj_items.getString("category_id");
											String item_rating=json_obj_items.getString("rating");
											// Shown as "--" when the server omits rate_count.
											String item_rate_count="--";
											if(json_obj_items.has("rate_count")){
												item_rate_count=json_obj_items.getString("rate_count");
											}


											JSONArray json_arr_item_addons=json_obj_items.getJSONArray("addons");

											// Column 2 of the saved row is its item id; at most
											// one item per meal can match it.
											if(arr_saved_selected_meals!=null){
												if(arr_saved_selected_meals.length==json_arr_meals.length()){
													if(((String)arr_saved_selected_meals[i][2]).equalsIgnoreCase(item_id)){ //item is selected
														Log.d("DEBUGAPI","selected_items >>>"+item_id);

														selected_items="1";
													}
												}
											}

											// Addons are checked against the saved list only for
											// the selected item.
											for (int l = 0; l < json_arr_item_addons.length(); l++) {
												JSONObject json_obj_item_addon = json_arr_item_addons.getJSONObject(l);

												String addon_id=json_obj_item_addon.getString("id");
												String addon_titleAr=json_obj_item_addon.getString("titleAr");
												String addon_titleEn=json_obj_item_addon.getString("titleEn");
												String addon_code=json_obj_item_addon.getString("code");
												String addon_photo=json_obj_item_addon.getString("photo");
												String addon_active=json_obj_item_addon.getString("active");

												JSONObject json_obj_item_addon_pivot=json_obj_item_addon.getJSONObject("pivot");
												String addon_pivot_item_id=json_obj_item_addon_pivot.getString("item_id");
												String addon_pivot_addon_id=json_obj_item_addon_pivot.getString("addon_id");

												// "0" unless the id appears in the saved row's addon
												// ids.
												String selected_addon="0";

												if(arr_saved_selected_meals!=null) {
													if (arr_saved_selected_meals.length == json_arr_meals.length() && selected_items.equals("1")) {
														// Every saved addon id of the saved item is compared. A
														// match also records the key
														// meal_id+cat_id+item_id+addon_id, which the addon
														// dialog uses to pre-check boxes.
														String[] arr_saved_selected_addons = (String[])arr_saved_selected_meals[i][3];
														String[] selected_ids = Arrays.copyOf(arr_saved_selected_addons,arr_saved_selected_addons.length, String[].class);

														for (int selectionIndex = 0; selectionIndex < selected_ids.length; selectionIndex++) {
															if (selected_ids[selectionIndex].equalsIgnoreCase(addon_id)) {//if addon id in selected_ids

																hashMap_selected_addons.put(meal_id+cat_id+item_id+addon_id,meal_id+cat_id+item_id+addon_id);

																Log.d("DEBUGAPI","selected_addon >>>"+addon_id);

																selected_addon="1";

															}
														}
													}
												}

												// The selected flag set here turns the page's addon
												// button green and is cleared when the item is
												// deselected.
												MealItemAddons addon=new MealItemAddons(addon_id,addon_titleAr,addon_titleEn,addon_code,addon_photo,addon_active,addon_pivot_item_id,addon_pivot_addon_id,selected_addon);
												addons.add(addon);

											}

											// meal_id and k travel with the item: meal_id
											// identifies the row when selecting, and k lets the
											// category pager jump to this item.
											MealCategoryItems item=new MealCategoryItems(item_id,item_titleAr,item_titleEn,item_active,item_protien,item_fat,item_carb,item_calories,item_photo,item_detailsAr,item_detailsEn,item_category_id,item_rating,item_rate_count,addons,meal_id,k,selected_items);
											items.add(item);
										}//end of items loop

										// i and j become meal_count and category_count, which the
										// category click uses to reach this category in
										// all_day_meals.
										MealCategories category=new MealCategories(cat_id,cat_titleAr,cat_titleEn,cat_ordering,cat_meal_id,cat_active,items,i,j,selected_categories);
										categories.add(category);
									}//end of categories loop

									Meal meal=new Meal(meal_id,meal_titleAr,meal_titleEn,meal_ordering,meal_active,pivot,categories);
									// Appended before add_meal runs, because add_meal reads
									// all_day_meals.get(counter).
									all_day_meals.add(meal);

									// A detached fragment gets no card for this meal, and counter
									// is not advanced.
									if(getActivity()!=null){
										add_meal();
									}
								}//end of meals loop


								//copy saved addons into the current selection
								if(isMealSelected!=null&&isMealSelected.equalsIgnoreCase("1")) {


									// Carries the saved addon ids into the current rows so the
									// addon dialog and the save request see them.
									for (int i = 0; i < arr_saved_selected_meals.length; i++) {
										// Rows are still the ones allocated above at this point;
										// pages are created on the next layout pass, after this
										// callback.
										arr_selected_meals[i][3]=arr_saved_selected_meals[i][3];
									}




								}


							}else{
								// Non-200 replies show the server message, or an empty toast when
								// it was missing.
								Toast.makeText(getActivity(),message ,Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures only log and hide the spinner; no cards are
						// built.
						Log.e("VOLLEY", error.toString());
						pd.hide();
					}
				})
		{
			@Override
			public String getBodyContentType()
			{
				// Marks the body as UTF-8 JSON.
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError
			{
				try
				{
					// Serialized body from postData, sent as UTF-8 bytes.
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				}
				catch (UnsupportedEncodingException uee)
				{
					// Null body when UTF-8 is unavailable.
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}

		};

		//Disables the cache in Volley
		stringRequest.setShouldCache(false);

		//Add the request to the Que
		MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


	}

	/**
	 * Requests the user's saved order for the day, keeps one selection row per meal in
	 * arr_saved_selected_meals and then starts the meal-list request that matches against those
	 * rows.
	 */
	private void call_api_get_saved_meals_list() throws JSONException {

		//show loading bar
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(ctx.getString(R.string.processing_wait));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();

		// Same query parameters as the meal list, without package_id.
		String url="https://mealplan.example/api/v1/user/getOrderUser?api_token="+api_token+"&day="+day;

		// Post params to be sent to the server
		JSONObject postData = new JSONObject();
		postData.put("api_token", api_token);
		postData.put("day", day);


		final String requestBody = postData.toString();

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.hide();
						Log.d("DEBUGAPI","Get Saved Meals List >>> "+response);

						JSONObject json_resp_obj = null;
						String message="";

						try {
							json_resp_obj = new JSONObject(response);
							message=json_resp_obj.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							if (json_resp_obj!=null&&json_resp_obj.getInt("status") == 200) {

								//Parsing JSON
								JSONObject json_data_obj = json_resp_obj.getJSONObject("data");


								//retrieved meal list
								JSONArray json_arr_meals=json_data_obj.getJSONArray("meals");

								// saved_item_ids is sized to the same meal count as the saved
								// rows; add_meal fills it and pages compare its length with
								// arr_selected_meals.
								Log.d("DEBUGAPI","Meals length >>>"+json_arr_meals.length());

								//init saved meals array obj
								arr_saved_selected_meals=new Object[json_arr_meals.length()][4];
								saved_item_ids=new String[json_arr_meals.length()];

								// Meal i of this reply is treated as the same meal as position i
								// of the meal list.
								for (int i = 0; i < json_arr_meals.length(); i++) {
									// Row {meal_id, category_id, item_id, addon ids} built field
									// by field in the loops below.
									Object[] obj=new Object[4];
									JSONObject json_obj_meal = json_arr_meals.getJSONObject(i);
									ArrayList<MealCategories> categories = new ArrayList<>();


									String meal_id=json_obj_meal.getString("id");
									String meal_titleAr=json_obj_meal.getString("titleAr");
									String meal_titleEn=json_obj_meal.getString("titleEn");
									String meal_ordering=json_obj_meal.getString("ordering");
									String meal_active=json_obj_meal.getString("active");

									obj[0]=meal_id;

									// The saved reply is not read for a pivot, so the pivot gets
									// empty ids.
									String meal_package_id="";
									String meal_pivot_meal_id="";

									MealPivot pivot = new MealPivot(meal_package_id,meal_pivot_meal_id);

									JSONArray json_arr_categories=json_obj_meal.getJSONArray("categories");

									Log.d("DEBUGAPI","categories length >>>"+json_arr_categories.length());

									for (int j = 0; j < json_arr_categories.length(); j++) {
										JSONObject json_obj_category = json_arr_categories.getJSONObject(j);

										ArrayList<MealCategoryItems> items = new ArrayList<>();
										// Everything in the saved order counts as selected.
										String selected_categories="1";

										String cat_id=json_obj_category.getString("id");
										// Each later category overwrites this cell, so the row
										// keeps the last category listed for the meal.
										obj[1]=cat_id;

										String cat_titleAr=json_obj_category.getString("titleAr");
										String cat_titleEn=json_obj_category.getString("titleEn");
										String cat_ordering=json_obj_category.getString("ordering");
										String cat_active=json_obj_category.getString("active");
										String cat_meal_id=json_obj_category.getString("meal_id");



										JSONArray json_arr_items=json_obj_category.getJSONArray("items");

										Log.d("DEBUGAPI","items length >>>"+json_arr_items.length());


										for (int k = 0; k < json_arr_items.length(); k++) {

											JSONObject json_obj_items = json_arr_items.getJSONObject(k);
											ArrayList<MealItemAddons> addons = new ArrayList<>();
											String selected_items="1";

											String item_id=json_obj_items.getString("id");

											// Likewise overwritten per item; the row keeps the
											// last item listed.
											obj[2]=item_id;

											String item_titleAr=json_obj_items.getString("titleAr");
											String item_titleEn=json_obj_items.getString("titleEn");
											String item_active=json_obj_items.getString("active");
											String item_protien=json_obj_items.getString("protien");
											String item_fat=json_obj_items.getString("fat");
											String item_carb=json_obj_items.getString("carb");
											String item_calories=json_obj_items.getString("calories");
											String item_photo=json_obj_items.getString("photo");
											String item_detailsAr=json_obj_items.getString("detailsAr");
											String item_detailsEn=json_obj_items.getString("detailsEn");
											String item_category_id=json_obj_items.getString("category_id");
											String item_rating=json_obj_items.getString("rating");
											// Empty here, where the meal list would default to
											// "--".
											String item_rate_count="";

											JSONArray json_arr_item_addons=json_obj_items.getJSONArray("addons");

											Log.d("DEBUGAPI","addons length() >>>"+json_arr_item_addons.length());

											// One slot per addon of this item, filled with addon
											// ids in reply order.
											String[] selected_values=new String[json_arr_item_addons.length()];

											for (int l = 0; l < json_arr_item_addons.length(); l++) {
												JSONObject json_obj_item_addon = json_arr_item_addons.getJSONObject(l);

												String addon_id=json_obj_item_addon.getString("id");
												selected_values[l]=addon_id;

												String addon_titleAr=json_obj_item_addon.getString("titleAr");
												String addon_titleEn=json_obj_item_addon.getString("titleEn");
												String addon_code=json_obj_item_addon.getString("code");
												String addon_photo=json_obj_item_addon.getString("photo");
												String addon_active=json_obj_item_addon.getString("active");

												JSONObject json_obj_item_addon_pivot=json_obj_item_addon.getJSONObject("pivot");
												String addon_pivot_item_id=json_obj_item_addon_pivot.getString("item_id");
												String addon_pivot_addon_id=json_obj_item_addon_pivot.getString("addon_id");

												// Every returned addon counts as chosen.
												String selected_addon="1";

												MealItemAddons addon=new MealItemAddons(addon_id,addon_titleAr,addon_titleEn,addon_code,addon_photo,addon_active,addon_pivot_item_id,addon_pivot_addon_id,selected_addon);
												addons.add(addon);
											}

											// The addon ids of the last item listed become the
											// row's addon column.
											obj[3]=selected_values;

											MealCategoryItems item=new MealCategoryItems(item_id,item_titleAr,item_titleEn,item_active,item_protien,item_fat,item_carb,item_calories,item_photo,item_detailsAr,item_detailsEn,item_category_id,item_rating,item_rate_count,addons,meal_id,k,selected_items);
											items.add(item);
										}//end of items loop

										MealCategories category=new MealCategories(cat_id,cat_titleAr,cat_titleEn,cat_ordering,cat_meal_id,cat_active,items,i,j,selected_categories);
										categories.add(category);

									}//end of categories loop

									// Replaces the row allocated with the array, so each row is
									// this meal's obj.
									arr_saved_selected_meals[i] =obj;


									Meal meal=new Meal(meal_id,meal_titleAr,meal_titleEn,meal_ordering,meal_active,pivot,categories);
									all_saved_day_meals.add(meal);
								}//end of meals loop

								Log.d("DEBUGAPI","arr_saved_selected_meals >>"+Arrays.deepToString(arr_saved_selected_meals));

								// Chained here so arr_saved_selected_meals is complete before the
								// meal list is matched against it; a failed saved request never
								// loads the meal list.
								call_api_get_meals_list();

							}else{
								Toast.makeText(getActivity(),message ,Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VOLLEY", error.toString());
						pd.hide();
					}
				})
		{
			@Override
			public String getBodyContentType()
			{
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError
			{
				try
				{
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				}
				catch (UnsupportedEncodingException uee)
				{
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}

		};

		//Disables the cache in Volley
		stringRequest.setShouldCache(false);

		//Add the request to the Que
		MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


	}

	/**
	 * Builds the card for meal counter: title, a horizontal list of the categories that have
	 * items, and a pager of items, then advances counter; it must be called once per meal in parse
	 * order.
	 */
	private void add_meal() {
		//inflate dynamic meal view
		View addView = View.inflate(getActivity(), R.layout.select_meal_card, null);
		ll_meals_container.addView(addView);
		// The card's view id equals its meal position.
		addView.setId(counter);

		// Converting to Pixel
		int pixels_10_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics());


		final TextView tv_meal_title=(TextView)addView.findViewById(R.id.tv_meal_title);

		// Arabic or English title depending on the app language.
		if(AppHelper.isAr(ctx)){
			tv_meal_title.setText(all_day_meals.get(counter).titleAr);
		}else{
			tv_meal_title.setText(all_day_meals.get(counter).titleEn);
		}



		mealCategories = new ArrayList<>();

		List<MealCategories> subset_mealCategories = new ArrayList<>();
		// Full category list of this meal; the filtered subset below drives the category list and
		// the first pager.
		mealCategories = all_day_meals.get(counter).categories;
		String temp_selected_meals_cat_id =all_day_meals.get(counter).getId();//meal id

		// select_cat_count defaults to 0, the first category; item_count stays -1 when no saved
		// item is found.
		int select_cat_count=0,item_count=-1;
		String select_cat_id = "";

		// Categories without items are skipped, so subset positions can differ from the original
		// category_count.
		for(int i=0;i<mealCategories.size();i++){
			if(mealCategories.get(i).items.size()>0){//only show categories containing at least one item
				subset_mealCategories.add(mealCategories.get(i));

				if(mealCategories.get(i).getSelected().equalsIgnoreCase("1")){//category is selected, so show it
					// Position inside the subset, the index the category list scrolls to.
					select_cat_count=subset_mealCategories.size()-1;
					Log.d("DEBUGAPI","select_cat_count >>> "+select_cat_count);
				}

				Log.d("DEBUGAPI","subset_mealCategories >>> "+mealCategories.get(i).getTitleEn());
			}
		}

		// This card's pager; it is stored in viewPagers below at this meal's position.
		final ViewPager vp_items = (ViewPager) addView.findViewById(R.id.vp_items);

		//show selected item inside suitable view
		for(int i=0;i<mealCategories.size();i++) {

			// Only the saved path flags categories "1", so on the fresh path this loop finds
			// nothing and saved_item_ids, which is null there, is never touched.
			if (mealCategories.get(i).getSelected().equalsIgnoreCase("1")) {
				if (mealCategories.get(i).items.size() > 0) {
					for (int k = 0; k < mealCategories.get(i).items.size(); k++) {
						if (mealCategories.get(i).items.get(k).getSelected().equalsIgnoreCase("1")) {
							// Page position of the saved item inside its category, used by the
							// category click below.
							item_count = mealCategories.get(i).items.get(k).getItem_count();//get item count of selected item

							select_cat_id = mealCategories.get(i).getId();
							Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + item_count);
							Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(i).items.get(k).getTitleEn());
							Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(i).items.get(k).getId());

							if (mealCategories.get(i).items.get(k).getId() != null) {
								String id = mealCategories.get(i).items.get(k).getId();
								// saved_item_ids exists only on the saved path. It is indexed
								// by meal position so pages can find the item to auto-select.
								saved_item_ids[counter] = id;
							}

						}
					}
				}
			}


		}//end of loop - show selected item inside suitable view




		// A final copy so the click listener can use it.
		final int finalItem_count = item_count;
		// The adapter receives select_cat_id, the saved category to mark, and a listener that
		// swaps this meal's pager to the tapped category's items.
		mealCategoriesAdapter = new MealCategoriesAdapter(getActivity(), subset_mealCategories, select_cat_id, new MealCategoriesAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position, MealCategories categories) {

				// Items are taken from all_day_meals by the category's original indices, not from
				// the filtered subset.
				MealItemsAdapter mealItemsAdapter = new MealItemsAdapter(all_day_meals.get(categories.meal_count).categories.get(categories.category_count).items,categories.meal_count);
				viewPagers.get(categories.meal_count).setAdapter(mealItemsAdapter);

				// The same saved position is used whichever category is tapped; -1, when nothing
				// was saved, leaves the pager on its first page.
				viewPagers.get(categories.meal_count).setCurrentItem(finalItem_count);//go to saved item , if exists


			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		RecyclerView rv_categories = (RecyclerView) addView.findViewById(R.id.rv_categories);
		rv_categories.setLayoutManager(layoutManager);
		rv_categories.setAdapter(mealCategoriesAdapter);
		// Brings the saved category into view at the left edge.
		layoutManager.scrollToPositionWithOffset(select_cat_count, 0);


		//setup and bind viewpager; a meal with no items gets an empty pager
		MealItemsAdapter mealItemsAdapter = new MealItemsAdapter(subset_mealCategories.isEmpty() ? new ArrayList<MealCategoryItems>() : subset_mealCategories.get(0).items,counter);
		// The pager starts on the first non-empty category even when another category was scrolled
		// to; tapping a category swaps the adapter.
		vp_items.setAdapter(mealItemsAdapter);

		// Added after setAdapter and before counter grows, so this pager's list index equals meal
		// position.
		viewPagers.add(vp_items);
		counter+=1;


	}


	//get current page in view pager
	View getCurrentView(ViewPager mPager) {
		// Returns the pager child showing the current page, or null when none matches or the field
		// read fails.
		try {
			final int currentPosition = mPager.getCurrentItem();

			for (int i = 0; i < mPager.getChildCount(); i++) {
				final View child = mPager.getChildAt(i);
				final ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

				// Page position is a private field of the pager's layout params, so it is read by
				// reflection.
				Field f = layoutParams.getClass().getDeclaredField("position");
				f.setAccessible(true);
				int position = (Integer) f.get(layoutParams);

				// Decor views such as titles are not pages and are skipped.
				if (!layoutParams.isDecor && currentPosition == position) {
					return child;
				}
			}
		} catch (NoSuchFieldException e) {
			Log.e("Constraints", e.toString());
		} catch (IllegalArgumentException e) {
			Log.e("Constraints", e.toString());
		} catch (IllegalAccessException e) {
			Log.e("Constraints", e.toString());
		}
		return null;
	}

	/**
	 * Pager over one category's items for the meal at meal_index; each page shows the photo,
	 * nutrition values, select and addon controls, arrows and the rating.
	 */
	class MealItemsAdapter extends PagerAdapter{
		/**
		 * Row of arr_selected_meals that this adapter's pages read and write.
		 */
		int meal_index;
		ArrayList<MealCategoryItems> items = new ArrayList<MealCategoryItems>();


		/**
		 * The list is held as given, so flag changes made by pages reach the shared meal models.
		 */
		public MealItemsAdapter(ArrayList<MealCategoryItems> items,int meal_index) {
			this.items = items;
			this.meal_index=meal_index;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as the key.
			return view == o;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			//get view from layout
			final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(DayMeals.this.getActivity()).inflate(R.layout.select_meal_view_pager_item, container, false);
			// The page id is a fresh view id, unique across meals, and it is the key into both view
			// caches. The rating screen gets this id back as rb_id.
			linearLayout.setId(View.generateViewId());
			// The map keeps entries after destroyItem, so a later rating result still finds the
			// page.
			hashMap_v_prev_selected_items_per_meal.put(linearLayout.getId(),linearLayout);//cache views per day per meal position




			//keep track of last used items at index
			hashMap_items_list_record.put(linearLayout.getId(),items);//for opening of rating screen



			// Added to the pager before the widgets are bound.
			container.addView(linearLayout); // finally add the view to view pager

			// The page layout itself takes no clicks; its buttons and photo do.
			linearLayout.setClickable(false);
			linearLayout.setFocusable(false);


			//Get item image , details and bind them
			final ImageView iv_pic = ((ImageView) linearLayout.findViewById(R.id.iv_pic));
			// Photo file name is appended to the item media path.
			final String imgurl="https://mealplan.example/media/items/"+items.get(position).getPhoto();
			// Scaled so the longer side is 500 px before display.
			Picasso.get().load(imgurl).transform(new BitmapTransform(500,500)).into(iv_pic);
			iv_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String prefix="https://mealplan.example/media/items/";
					// Passes the page position and this page's generated id so the rating result
					// can find both.
					openSetRatingScreen(items.get(position),prefix,position,linearLayout.getId());//open rating screen
				}
			});

			TextView tv_calories_val = (TextView) linearLayout.findViewById(R.id.tv_calories_val);
			TextView tv_carb_val = (TextView) linearLayout.findViewById(R.id.tv_carb_val);
			TextView tv_fat_val = (TextView) linearLayout.findViewById(R.id.tv_fat_val);
			TextView tv_protien_val = (TextView) linearLayout.findViewById(R.id.tv_protien_val);

			final String item_calories=items.get(position).getCalories();
			final String item_carb=items.get(position).getCarb();
			String item_fat=items.get(position).getFat();
			String item_protien=items.get(position).getProtien();

			final String item_calories_final,item_carb_final,item_fat_final, item_protien_final;


			// For each value, an empty field shows "--" but counts as "0" in the totals so
			// selectMeal can parse it.
			if (AppHelper.isEmptyString(item_calories)) {
				tv_calories_val.setText("--");
				item_calories_final="0";
			}else{
				tv_calories_val.setText(item_calories);
				item_calories_final=item_calories;
			}

			if (AppHelper.isEmptyString(item_carb)) {
				tv_carb_val.setText("--");
				item_carb_final="0";
			}else{
				tv_carb_val.setText(item_carb);
				item_carb_final=item_carb;
			}

			if (AppHelper.isEmptyString(item_fat)) {
				tv_fat_val.setText("--");
				item_fat_final="0";
			}else{
				tv_fat_val.setText(item_fat);
				item_fat_final=item_fat;
			}

			if (AppHelper.isEmptyString(item_protien)) {
				tv_protien_val.setText("--");
				item_protien_final="0";
			}else{
				tv_protien_val.setText(item_protien);
				item_protien_final=item_protien;
			}



			//set addon button
			final LinearLayout ll_addon = (LinearLayout) linearLayout.findViewById(R.id.ll_addon);
			final Button btn_addon = (Button) linearLayout.findViewById(R.id.btn_addon);
			ImageView iv_addon = (ImageView) linearLayout.findViewById(R.id.iv_addon);

			//select button
			LinearLayout ll_select = (LinearLayout) linearLayout.findViewById(R.id.ll_select);
			final Button btn_select = (Button) linearLayout.findViewById(R.id.btn_select);


			// Row this page writes into arr_selected_meals on select, deselect and addon changes;
			// the page's listeners share it.
			final Object[] selected_meal=new Object[4];//{meal_id,cat_id,item_id,addons}
			// Per-page toggle: 0 means this page does not hold the meal's selection, 1 means it
			// does.
			int[] click_counter={0};

			//disable select and addon buttons for package view
			if(!AppHelper.isEmptyString(package_id)){
				// Package view hides both controls, so nothing can be selected there.
				ll_select.setVisibility(View.GONE);
				ll_addon.setVisibility(View.GONE);
			}

			// Ids are compared by reference; a row matches only when it holds the very String
			// objects of this item, as the select handler stores them.
			if (arr_selected_meals.length>meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {//initially selected meal

				String unique_id=meal_index + items.get(position).category_id + items.get(position).id;
				// A rebuilt page of the selected item takes over its row, so the next tap deselects.
				click_counter[0]=1;
				// A rebuilt page takes a copy of the existing row and keeps the totals as they
				// are; only clicks change the totals.
				System.arraycopy(arr_selected_meals[meal_index],0,selected_meal,0,4);

				btn_select.setText(ctx.getResources().getText(R.string.selected));
				ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
			} else {
				btn_select.setText(ctx.getResources().getText(R.string.select));
				ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
			}


			//set selected if has addon
			if (items.get(position).addons.size() > 0) {//if there are addons
				// Any addon flagged "1" turns the addon button green with a tick.
				for(int i=0;i<items.get(position).addons.size();i++){
					if(items.get(position).addons.get(i).getSelected().equalsIgnoreCase("1")){//addon_selected
						ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
						TextView tv_addon_btn = (Button) ll_addon.findViewById(R.id.btn_addon);
						tv_addon_btn.setText(ctx.getResources().getString(R.string.added));
						ImageView iv_addon_btn = (ImageView) ll_addon.findViewById(R.id.iv_addon);
						iv_addon_btn.setImageResource(R.drawable.ic_select_tick);
					}
				}


			}


			//select button click functionality

			//switch views on selection of meal
			ll_select.setFocusable(false);
			ll_select.setClickable(false);
			int[] flag_selection={0};

			// Select toggles this page's item as the meal's pick and updates the totals; only one
			// item per meal can be picked at a time.
			btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View arg0) {

				// 0: try to select. 1: deselect this page's item.
				if (click_counter[0] == 0) {
					//check if previous item in selected_meals array

					if(!AppHelper.isEmptyString((String) arr_selected_meals[meal_index][0])){//in the case previous meal in same selected_meal view was selected

						// The row already names another item, so nothing changes; the user must
						// deselect it on that item's page first.
						if (!(arr_selected_meals.length > meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id)){//selected item does not match up , meaning a different item selected already
							Toast.makeText(getActivity(),ctx.getResources().getString(R.string.prev_item_already_selected),Toast.LENGTH_LONG).show();//selected food, deselect previous first

							Log.d("DEBUGAPI", "Other item already selected plz deselect first >>>");

						} else{

							// The row already names this item, for example after the page was
							// rebuilt, so this page takes the selection over.
							click_counter[0]=1;// set as selected

							selected_meal[0] = items.get(position).meal_id;
							selected_meal[1] = items.get(position).category_id;
							selected_meal[2] = items.get(position).id;

							String unique_id=meal_index + items.get(position).category_id + items.get(position).id;

							selectMeal(ll_select, btn_select, 1,item_protien_final,item_fat_final,item_carb_final,item_calories_final);

							// The row becomes this page's selected_meal array, whose addon cell is
							// empty at this point.
							arr_selected_meals[meal_index]=selected_meal;
						}


						//selecting first item
					}else{
						// Empty row: first pick for this meal.
						click_counter[0]=1;// set as selected

						selected_meal[0] = items.get(position).meal_id;
						selected_meal[1] = items.get(position).category_id;
						selected_meal[2] = items.get(position).id;

						String unique_id=meal_index + items.get(position).category_id + items.get(position).id;

						selectMeal(ll_select, btn_select, 1,item_protien_final,item_fat_final,item_carb_final,item_calories_final);

						// Storing selected_meal as the row lets the addon dialog and deselect act
						// on the same array.
						arr_selected_meals[meal_index]=selected_meal;

					}





				} else {
					// Deselect path: totals go down by this item's values.
					click_counter[0]=0;// set as deselected

					selectMeal(ll_select,btn_select,0,item_protien_final,item_fat_final,item_carb_final,item_calories_final);

					//clear previous selected addon(s)

					selected_meal[0] = "";
					selected_meal[1] = "";
					selected_meal[2] = "";
					selected_meal[3] = null;
					// The cleared row has an empty meal id, so any page of this meal can select
					// next, and the save check counts it as missing.
					arr_selected_meals[meal_index]=selected_meal;

					// Each addon key of this item is removed and its flag reset, so the dialog and
					// the button start unticked next time.
					for (int i = 0; i < items.get(position).addons.size(); i++) {
						String unique_id = items.get(position).meal_id + items.get(position).category_id + items.get(position).id + items.get(position).addons.get(i).getId();
						hashMap_selected_addons.remove(unique_id);
						items.get(position).addons.get(i).setSelected("0");//un select addon
					}

					// Addon button returns to gray with a plus icon.
					ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
					TextView tv_addon_btn = (Button) ll_addon.findViewById(R.id.btn_addon);
					tv_addon_btn.setText(ctx.getResources().getString(R.string.add_on));
					ImageView iv_addon_btn = (ImageView) ll_addon.findViewById(R.id.iv_addon);
					iv_addon_btn.setImageResource(R.drawable.ic_plus2);



				}

				Log.d("DEBUGAPI","Selected meal >>> meal id: "+items.get(position).meal_id+" category id: "+items.get(position).category_id+" item id: "+items.get(position).id);
		    }
		}
			);


			//on initially opening, auto select the saved item by simulating a click
			if(isMealSelected != null&&isMealSelected.equalsIgnoreCase("1")) {
				// The lengths must match so that saved_item_ids[meal_index] belongs to this meal.
				if (saved_item_ids.length == arr_selected_meals.length) {
					// Matches by value here; a null entry, left once the item was auto-selected,
					// never equals an id.
					if (items.get(position).id.equalsIgnoreCase(saved_item_ids[meal_index])) {//array must be same length to prevent positioning mismatch

						// The click path adds this item to the totals and stores selected_meal as
						// the row.
						btn_select.performClick();

						//load selected addons
						arr_selected_addons = (String[]) arr_saved_selected_meals[meal_index][3];
						// The click left the row's addon cell empty, so the saved addon ids are
						// put back; arr_selected_addons points to the same array.
						arr_selected_meals[meal_index][3] =arr_saved_selected_meals[meal_index][3];
						// Done once: a rebuilt page shows the row it finds instead.
						saved_item_ids[meal_index]=null;

					}
				}
			}


			// Items without addons get no addon controls or listeners.
			if (items.get(position).addons.size() == 0) {//hide addon button if no addons
				ll_addon.setVisibility(View.GONE);

			}else {
				//addon button click functionality
				ll_addon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						//if non-selected item addons clicked , ignore
						if (arr_selected_meals.length>meal_index&&arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {

							// The dialog opens only for the item the row currently names; any
							// other page shows a toast asking to select the meal first.
							openFoodAddOnDialog(items.get(position).addons, meal_index,selected_meal,ll_addon);

						}else{
							Toast.makeText(ctx,ctx.getResources().getString(R.string.select_meal_first) ,Toast.LENGTH_LONG).show();
						}
					}
				});


				//addon text click functionality
				btn_addon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//if non-selected item addons clicked , ignore
						if (arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {

							// Same check and dialog as the addon row, for a tap on the text.
							openFoodAddOnDialog(items.get(position).addons, meal_index,selected_meal,ll_addon);

						}else{
							Toast.makeText(ctx,ctx.getResources().getString(R.string.select_meal_first) ,Toast.LENGTH_LONG).show();
						}
					}
				});

				//addon icon click functionality
				iv_addon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//if non-selected item's addons clicked , ignore
						if (arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {

							openFoodAddOnDialog(items.get(position).addons, meal_index,selected_meal,ll_addon);

						}else{
							Toast.makeText(ctx,ctx.getResources().getString(R.string.select_meal_first) ,Toast.LENGTH_LONG).show();
						}

					}
				});


			}



			//define next and prev btns
			ImageView iv_next = (ImageView) linearLayout.findViewById(R.id.iv_next);
			ImageView iv_prev = (ImageView) linearLayout.findViewById(R.id.iv_prev);

			LinearLayout ll_next = (LinearLayout) linearLayout.findViewById(R.id.ll_next);
			LinearLayout ll_prev = (LinearLayout) linearLayout.findViewById(R.id.ll_prev);


			//hide buttons according to positions
			if (this.items.size() == 1) {
				// A single item needs no arrows.
				iv_next.setVisibility(View.GONE);
				iv_prev.setVisibility(View.GONE);

				ll_next.setVisibility(View.GONE);
				ll_prev.setVisibility(View.GONE);
			}


			// Next arrow shows everywhere except the last page, and previous everywhere except the
			// first; with 3 items, page 0 shows next only and page 2 previous only.
			if (this.items.size() > 1 && this.items.size() - 1 > position) {//not the last position
				iv_next.setVisibility(View.VISIBLE);
				ll_next.setVisibility(View.VISIBLE);
			} else if (this.items.size() > 1 && this.items.size() - 1 == position) {
				iv_next.setVisibility(View.GONE);
				ll_next.setVisibility(View.GONE);
			}

			if (this.items.size() > 1 && position > 0) {
				iv_prev.setVisibility(View.VISIBLE);
				ll_prev.setVisibility(View.VISIBLE);
			} else if (this.items.size() > 1 && position == 0) {
				iv_prev.setVisibility(View.GONE);
				ll_prev.setVisibility(View.GONE);
			}


			//switch views on click of prev button
			if (iv_prev.getVisibility() == View.VISIBLE) {
				iv_prev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
				// The container passed to instantiateItem is the pager itself.
				ViewPager pager = (ViewPager) container;
				int i = pager.getCurrentItem();
				pager.setCurrentItem(i - 1, true);

					}
				});
			}

			//switch views on click of next button
			if (iv_next.getVisibility() == View.VISIBLE) {
				iv_next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

				// Moves one page forward with animation; the arrow is hidden on the last page.
				ViewPager pager = (ViewPager) container;
				int i = pager.getCurrentItem();
				pager.setCurrentItem(i + 1, true);

					}
				});
			}


			//bind item details to tvs
			TextView tv_meal_item_title = (TextView) linearLayout.findViewById(R.id.tv_meal_item_title);


			if (AppHelper.isAr(ctx)) {
				tv_meal_item_title.setText(items.get(position).getTitleAr());
			} else {
				tv_meal_item_title.setText(items.get(position).getTitleEn());
			}


			ImageView iv_select_tick = (ImageView) linearLayout.findViewById(R.id.iv_select_tick);


			//set rating
			RatingBar rb_rating = (RatingBar) linearLayout.findViewById(R.id.rb_rating);

			// Rating from the item model; onActivityResult updates both this bar and the model.
			rb_rating.setRating(AppHelper.ratingOf(items.get(position).rating));

			TextView tv_rate_count = (TextView) linearLayout.findViewById(R.id.tv_rate_count);
			String rate_count=items.get(position).rate_count;
			// Empty counts keep the layout's default text.
			if(!AppHelper.isEmptyString(rate_count)){
				tv_rate_count.setText(rate_count);
			}


			return linearLayout; // return the view

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; cached entries in the two maps stay.
			container.removeView((View) object);
		}
	}

	/**
	 * Adds the item's protein, fat, carb and calories to the totals when selected is 1, subtracts
	 * them otherwise, and recolors the select button; every value and every total text must be a
	 * whole number for Integer.parseInt.
	 */
	private void selectMeal(LinearLayout ll_select, Button btn_select, int selected,String item_protien,String item_fat,String item_carb,String item_calories) {
		int sum;
		if (selected == 1) {

			 // Protein total 120 with an item of "30" becomes 150; deselecting the same item
			 // brings it back to 120.
			 sum = Integer.parseInt(item_protien) + Integer.parseInt(tv_total_protien_val.getText().toString());
			tv_total_protien_val.setText(String.valueOf(sum));

			 sum = Integer.parseInt(item_fat) + Integer.parseInt(tv_total_fat_val.getText().toString());
			tv_total_fat_val.setText(String.valueOf(sum));

			 sum = Integer.parseInt(item_carb) + Integer.parseInt(tv_total_carb_val.getText().toString());
			tv_total_carb_val.setText(String.valueOf(sum));

			sum = Integer.parseInt(item_calories) + Integer.parseInt(tv_total_calories_val.getText().toString());
			tv_total_calories_val.setText(String.valueOf(sum));



			btn_select.setText(ctx.getResources().getString(R.string.selected));
			ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
		} else {
			 // Subtracts the same values that were added, so a select followed by a deselect
			 // leaves the totals unchanged.
			 sum = Integer.parseInt(tv_total_protien_val.getText().toString()) - Integer.parseInt(item_protien);
			tv_total_protien_val.setText(String.valueOf(sum));


			sum = Integer.parseInt(tv_total_fat_val.getText().toString()) - Integer.parseInt(item_fat);
			tv_total_fat_val.setText(String.valueOf(sum));


			sum= Integer.parseInt(tv_total_carb_val.getText().toString()) - Integer.parseInt(item_carb);
			tv_total_carb_val.setText(String.valueOf(sum));


			sum= Integer.parseInt(tv_total_calories_val.getText().toString()) - Integer.parseInt(item_calories);
			tv_total_calories_val.setText(String.valueOf(sum));


			btn_select.setText(ctx.getResources().getString(R.string.select));
			ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
		}

	}

	//Image Transformation Class
	public class BitmapTransform implements Transformation {
		/**
		 * Bounding box: the longer side of the source is scaled to its own limit and the shorter
		 * side keeps the aspect ratio.
		 */
		int maxWidth,maxHeight;

		public BitmapTransform(int maxWidth,int maxHeight){
			this.maxWidth=maxWidth;
			this.maxHeight=maxHeight;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth, targetHeight;
			double aspectRatio;

			// 1000x600 gives width 500 and ratio 0.6, so height 300; 400x800 gives height 500 and
			// ratio 0.5, so width 250; a square takes the else branch.
			if (source.getWidth() > source.getHeight()) {
				targetWidth = maxWidth;
				aspectRatio = (double) source.getHeight() / (double) source.getWidth();
				targetHeight = (int) (targetWidth * aspectRatio);
			} else {
				targetHeight = maxHeight;
				aspectRatio = (double) source.getWidth() / (double) source.getHeight();
				targetWidth = (int) (targetHeight * aspectRatio);
			}

			// Scaled without filtering.
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key to tell transformations apart when caching, so one key covers
			// every 500x500 use.
			return maxWidth + "x" + maxHeight;
		}
	}

	/**
	 * Shows a non-cancelable dialog with a tick slot for each of the item's first six addons,
	 * pre-checked from hashMap_selected_addons, and makes the tapped ticks the meal row's addon
	 * list.
	 */
	private void openFoodAddOnDialog(final ArrayList<MealItemAddons> addons, final int meal_index, final Object[] selected_meal, final LinearLayout ll_addon_widget) {
		foodaddon_dialog = new Dialog(ctx);
		foodaddon_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		foodaddon_dialog.setContentView(R.layout.dialog_food_add_on);
		// Closing works only through the done and close buttons, which both refresh the addon
		// button.
		foodaddon_dialog.setCancelable(false);
		foodaddon_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		foodaddon_dialog.show();

		//find all views for dialog
		Button btn_done = (Button) foodaddon_dialog.findViewById(R.id.btn_done);


		final ImageView iv_addon_1 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_1);
		final ImageView iv_addon_1_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_1_radiobtn);
		final ImageView iv_addon_2 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_2);
		final ImageView iv_addon_2_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_2_radiobtn);
		final ImageView iv_addon_3 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_3);
		final ImageView iv_addon_3_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_3_radiobtn);
		ImageView iv_close = (ImageView) foodaddon_dialog.findViewById(R.id.iv_close);


		final LinearLayout ll_addon_1 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_1);
		final LinearLayout ll_addon_2 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_2);
		final LinearLayout ll_addon_3 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_3);

		final TextView tv_addon_1 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_1);
		final TextView tv_addon_2 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_2);
		final TextView tv_addon_3 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_3);


		final ImageView iv_addon_4 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_4);
		final ImageView iv_addon_4_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_4_radiobtn);
		final ImageView iv_addon_5 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_5);
		final ImageView iv_addon_5_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_5_radiobtn);
		final ImageView iv_addon_6 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_6);
		final ImageView iv_addon_6_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_6_radiobtn);


		final LinearLayout ll_addon_4 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_4);
		final LinearLayout ll_addon_5 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_5);
		final LinearLayout ll_addon_6 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_6);


		final TextView tv_addon_4 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_4);
		final TextView tv_addon_5 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_5);
		final TextView tv_addon_6 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_6);

		// Local list of ticked ids; it is not read after the dialog is built.
		final List<String> selected_addons = new ArrayList<>();

		// Addons beyond the sixth have no slot and are not shown.
		int total_no_addons = addons.size();

		//re-init arr_selected_addons
		arr_selected_addons=new String[8];

		//preselect saved selected addon(s)
		arr_temp_selected_addons=(String[]) arr_selected_meals[meal_index][3];
		// Null when the row has no addons yet; saved or earlier ids are copied into the slot of
		// their addon, for example ids 7, 9, 12 with saved 12 and 7 giving slots 7, empty, 12.
		if(arr_temp_selected_addons!=null){
			for(int i=0;i<arr_temp_selected_addons.length;i++){
				// Each kept id goes to the slot of its addon, so slot k always holds addons.get(k).
				for(int k=0;k<addons.size();k++){
					if(addons.get(k).id.equals(arr_temp_selected_addons[i])) arr_selected_addons[k]=arr_temp_selected_addons[i];
				}
			}
		}

		//generate id ref for selected item
		String cur_meal_id=(String)selected_meal[0];
		// Meal, category and item ids of the row this page selected.
		String cur_category_id=(String)selected_meal[1];
		String cur_item_id=(String)selected_meal[2];

		// Prefix of every addon key for this item, matching the keys written when parsing.
		String unique_id=cur_meal_id+cur_category_id+cur_item_id;


		Log.d("DEBUGAPI", "inside addon dialog >>>");
		Log.d("DEBUGAPI", "total_no_addons >>>" + total_no_addons);
		Log.d("DEBUGAPI", "cur_meal_id >>>" + cur_meal_id);
		Log.d("DEBUGAPI", "cur_category_id >>>" + cur_category_id);
		Log.d("DEBUGAPI", "cur_item_id >>>" + cur_item_id);

		// Each slot block below runs only when the item has at least that many addons.
		if (total_no_addons > 0) {



			// Slots are laid out hidden and shown one by one here.
			ll_addon_1.setVisibility(View.VISIBLE);
			String addon_1_url="https://mealplan.example/media/addons/" + addons.get(0).photo;
			// Empty photo names load the bundled placeholder.
			if (AppHelper.isEmptyString(addons.get(0).photo)) {
				Picasso.get().load(R.drawable.placeholder).into(iv_addon_1);
			} else {
				Picasso.get().load(addon_1_url).transform(new BitmapTransform(500, 500)).into(iv_addon_1);
			}
			if (AppHelper.isAr(ctx)) {
				tv_addon_1.setText(addons.get(0).titleAr);
			} else {
				tv_addon_1.setText(addons.get(0).titleEn);
			}

			// Each slot's toggle starts at 0 and is set to 1 below when the addon is pre-checked,
			// so the first tap on a pre-checked addon clears it.
			int[] flag_selection={0};

			ll_addon_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Tap toggles: tick sets the slot, adds the key and flags the addon; untick
					// clears all three.
					if (flag_selection[0] == 0) {
						flag_selection[0]=1;

						iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);
						selected_addons.add(addons.get(0).id);

						if(arr_selected_addons.length>0){
							arr_selected_addons[0] = addons.get(0).id;
							// The key lets a later opening of the dialog, or the parser, show this
							// addon as ticked.
							hashMap_selected_addons.put(unique_id+addons.get(0).id,unique_id+addons.get(0).id);
						}

						addons.get(0).setSelected("1");


					} else {
						iv_addon_1_radiobtn.setImageResource(R.drawable.ic_uncheck);
						flag_selection[0]=0;

						if(arr_selected_addons.length>0){
							arr_selected_addons[0] = "";
							// Unticking slot 0 also clears the first entry of
							// arr_prev_selected_addons.
							arr_prev_selected_addons[0] = "";
							hashMap_selected_addons.remove(unique_id+addons.get(0).id);
						}
						addons.get(0).setSelected("0");
					}
				}
			});





			// Scans every stored value for this item's key; a match shows the tick and sets the
			// toggle to 1, so the first tap unticks.
			if (hashMap_selected_addons!=null&&hashMap_selected_addons.size()>0) {
				for (Object key : hashMap_selected_addons.keySet()) {
					if(hashMap_selected_addons.get(key)!=null){
						if(hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id+addons.get(0).id)){
							iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);
							flag_selection[0]=1;
						}
					}
				}

			}

		}


		// Second slot, same rules as the first with index 1.
		if (total_no_addons > 1) {

			ll_addon_2.setVisibility(View.VISIBLE);
			String addon_2_url="https://mealplan.example/media/addons/" + addons.get(1).photo;
			if (AppHelper.isEmptyString(addons.get(1).photo)) {
				Picasso.get().load(R.drawable.placeholder).into(iv_addon_2);
			} else {
				Picasso.get().load(addon_2_url).transform(new BitmapTransform(500, 500)).into(iv_addon_2);
			}
			if (AppHelper.isAr(ctx)) {
				tv_addon_2.setText(addons.get(1).titleAr);
			} else {
				tv_addon_2.setText(addons.get(1).titleEn);
			}


			int[] flag_selection={0};

			ll_addon_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (flag_selection[0]==0) {
						flag_selection[0]=1;

						iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);

						// The slot index must fit arr_selected_addons, which has eight slots.
						if(arr_selected_addons.length>1) {
							selected_addons.add(addons.get(1).id);
							arr_selected_addons[1] = addons.get(1).id;
							hashMap_selected_addons.put(unique_id+addons.get(1).id,unique_id+addons.get(1).id);
						}

						addons.get(1).setSelected("1");
					} else {
						iv_addon_2_radiobtn.setImageResource(R.drawable.ic_uncheck);
						flag_selection[0]=0;
						if(arr_selected_addons.length>1) {
							arr_selected_addons[1] = "";
							hashMap_selected_addons.remove(unique_id+addons.get(1).id);
						}

						addons.get(1).setSelected("0");
					}
				}
			});






			if (hashMap_selected_addons!=null&&hashMap_selected_addons.size()>0) {
				for (Object key : hashMap_selected_addons.keySet()) {
					if(hashMap_selected_addons.get(key)!=null){
						if(hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id+addons.get(1).id)){
							iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);
							flag_selection[0]=1;
						}
					}
				}

			}

		}


		// Third slot, index 2.
		if (total_no_addons > 2) {
			ll_addon_3.setVisibility(View.VISIBLE);
			String addon_3_url="https://mealplan.example/media/addons/" + addons.get(2).photo;
			if (AppHelper.isEmptyString(addons.get(2).photo)) {
				Picasso.get().load(R.drawable.placeholder).into(iv_addon_3);
			} else {
				Picasso.get().load(addon_3_url).transform(new BitmapTransform(500, 500)).into(iv_addon_3);
			}
			if (AppHelper.isAr(ctx)) {
				tv_addon_3.setText(addons.get(2).titleAr);
			} else {
				tv_addon_3.setText(addons.get(2).titleEn);
			}



			int[] flag_selection={0};

			ll_addon_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (flag_selection[0]==0) {
						flag_selection[0]=1;

						iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);

						if(arr_selected_addons.length>2) {
							selected_addons.add(addons.get(2).id);
							arr_selected_addons[2] = addons.get(2).id;
							hashMap_selected_addons.put(unique_id+addons.get(2).id,unique_id+addons.get(2).id);
						}
						addons.get(2).setSelected("1");
					} else {
						iv_addon_3_radiobtn.setImageResource(R.drawable.ic_uncheck);
						flag_selection[0]=0;
						if(arr_selected_addons.length>2) {
							arr_selected_addons[2] = "";
							hashMap_selected_addons.remove(unique_id+addons.get(2).id);
						}
						addons.get(2).setSelected("0");
					}
				}
			});


			if (hashMap_selected_addons!=null&&hashMap_selected_addons.size()>0) {
				for (Object key : hashMap_selected_addons.keySet()) {
					if(hashMap_selected_addons.get(key)!=null){
						if(hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id+addons.get(2).id)){
							iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);
							flag_selection[0]=1;
						}
					}
				}

			}
		}





		// Fourth slot, index 3.
		if (total_no_addons > 3) {
			ll_addon_4.setVisibility(View.VISIBLE);
			String addon_4_url="https://mealplan.example/media/addons/" + addons.get(3).photo;
			if (AppHelper.isEmptyString(addons.get(3).photo)) {
				Picasso.get().load(R.drawable.placeholder).into(iv_addon_4);
			} else {
				Picasso.get().load(addon_4_url).transform(new BitmapTransform(500, 500)).into(iv_addon_4);
			}
			if (AppHelper.isAr(ctx)) {
				tv_addon_4.setText(addons.get(3).titleAr);
			} else {
				tv_addon_4.setText(addons.get(3).titleEn);
			}




			int[] flag_selection={0};

			ll_addon_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (flag_selection[0]==0) {
						flag_selection[0]=1;

						iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);

						if(arr_selected_addons.length>3) {
							selected_addons.add(addons.get(3).id);
							arr_selected_addons[3] = addons.get(3).id;
							hashMap_selected_addons.put(unique_id+addons.get(3).id,unique_id+addons.get(3).id);
						}
						addons.get(3).setSelected("1");
					} else {
						iv_addon_4_radiobtn.setImageResource(R.drawable.ic_uncheck);
						flag_selection[0]=0;
						if(arr_selected_addons.length>3) {
							arr_selected_addons[3] = "";
							hashMap_selected_addons.remove(unique_id+addons.get(3).id);
						}
						addons.get(3).setSelected("0");
					}
				}
			});


			if (hashMap_selected_addons!=null&&hashMap_selected_addons.size()>0) {
				for (Object key : hashMap_selected_addons.keySet()) {
					if(hashMap_selected_addons.get(key)!=null){
						if(hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id+addons.get(3).id)){
							iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);
							flag_selection[0]=1;
						}
					}
				}

			}
		}



		// Fifth slot, index 4.
		if (total_no_addons > 4) {
			ll_addon_5.setVisibility(View.VISIBLE);
			String addon_5_url="https://mealplan.example/media/addons/" + addons.get(4).photo;
			if (AppHelper.isEmptyString(addons.get(4).photo)) {
				Picasso.get().load(R.drawable.placeholder).into(iv_addon_5);
			} else {
				Picasso.get().load(addon_5_url).transform(new BitmapTransform(500, 500)).into(iv_addon_5);
			}
			if (AppHelper.isAr(ctx)) {
				tv_addon_5.setText(addons.get(4).titleAr);
			} else {
				tv_addon_5.setText(addons.get(4).titleEn);
			}

			int[] flag_selection={0};

			ll_addon_5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (flag_selection[0]==0) {
						flag_selection[0]=1;
						iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);

						if(arr_selected_addons.length>4) {
							selected_addons.add(addons.get(4).id);
							arr_selected_addons[4] = addons.get(4).id;
							hashMap_selected_addons.put(unique_id+addons.get(4).id,unique_id+addons.get(4).id);
						}
						addons.get(4).setSelected("1");
					} else {
						iv_addon_5_radiobtn.setImageResource(R.drawable.ic_uncheck);
						flag_selection[0]=0;
						if(arr_selected_addons.length>4) {
							arr_selected_addons[4] = "";
							hashMap_selected_addons.remove(unique_id+addons.get(4).id);
						}
						addons.get(4).setSelected("0");
					}
				}
			});

			if (hashMap_selected_addons!=null&&hashMap_selected_addons.size()>0) {
				for (Object key : hashMap_selected_addons.keySet()) {
					if(hashMap_selected_addons.get(key)!=null){
						if(hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id+addons.get(4).id)){
							iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);
							flag_selection[0]=1;
						}
					}
				}

			}
		}



		// Sixth and last slot, index 5.
		if (total_no_addons > 5) {
			ll_addon_6.setVisibility(View.VISIBLE);
			String addon_6_url="https://mealplan.example/media/addons/" + addons.get(5).photo;
			if (AppHelper.isEmptyString(addons.get(5).photo)) {
				Picasso.get().load(R.drawable.placeholder).into(iv_addon_6);
			} else {
				Picasso.get().load(addon_6_url).transform(new BitmapTransform(500, 500)).into(iv_addon_6);
			}
			if (AppHelper.isAr(ctx)) {
				tv_addon_6.setText(addons.get(5).titleAr);
			} else {
				tv_addon_6.setText(addons.get(5).titleEn);
			}



			int[] flag_selection={0};

			ll_addon_6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (flag_selection[0]==0) {
						flag_selection[0]=1;

						iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);

						if(arr_selected_addons.length>5) {
							selected_addons.add(addons.get(5).id);
							arr_selected_addons[5] = addons.get(5).id;
							hashMap_selected_addons.put(unique_id+addons.get(5).id,unique_id+addons.get(5).id);
						}
						addons.get(5).setSelected("1");
					} else {
						iv_addon_6_radiobtn.setImageResource(R.drawable.ic_uncheck);
						flag_selection[0]=0;
						if(arr_selected_addons.length>5) {
							arr_selected_addons[5] = "";
							hashMap_selected_addons.remove(unique_id+addons.get(5).id);
						}
						addons.get(5).setSelected("0");
					}
				}
			});


			if (hashMap_selected_addons!=null&&hashMap_selected_addons.size()>0) {
				for (Object key : hashMap_selected_addons.keySet()) {
					if(hashMap_selected_addons.get(key)!=null){
						if(hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id+addons.get(5).id)){
							iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);
							flag_selection[0]=1;

						}
					}
				}

			}
		}

		Log.d("DEBUGAPI", "arr_selected_addons >>>" + String.valueOf(Arrays.asList(arr_selected_addons)));


		//set addon ids into arr_selected_meals object
		selected_meal[3]=arr_selected_addons;
		// The row's addon cell now is the same array the ticks write into, so later taps inside
		// this dialog update the row at once; the next opening makes a new array and leaves this
		// one with the row.
		arr_selected_meals[meal_index]=selected_meal;

		/*btn_done*/
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Done keeps the ticks as they are; nothing is rolled back.
				foodaddon_dialog.dismiss();

				// The first six slots, which are the ones with dialog rows, decide the addon
				// button: any non-empty id means green with a tick, otherwise gray with a plus.
				if (!AppHelper.isEmptyString(arr_selected_addons[0])||!AppHelper.isEmptyString(arr_selected_addons[1])||!AppHelper.isEmptyString(arr_selected_addons[2])||!AppHelper.isEmptyString(arr_selected_addons[3])||!AppHelper.isEmptyString(arr_selected_addons[4])||!AppHelper.isEmptyString(arr_selected_addons[5])) {// if addon is selected
					ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
					TextView tv_addon_btn = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
					tv_addon_btn.setText(ctx.getResources().getString(R.string.added));
					ImageView iv_addon_btn = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
					iv_addon_btn.setImageResource(R.drawable.ic_select_tick);
				}else{
					ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
					TextView tv_addon_btn = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
					tv_addon_btn.setText(ctx.getResources().getString(R.string.add_on));
					ImageView iv_addon_btn = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
					iv_addon_btn.setImageResource(R.drawable.ic_plus2);
				}


			}
		});


		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Close behaves like done: ticks made in the dialog stay and the button is
				// refreshed the same way.
				foodaddon_dialog.dismiss();
				if (!AppHelper.isEmptyString(arr_selected_addons[0])||!AppHelper.isEmptyString(arr_selected_addons[1])||!AppHelper.isEmptyString(arr_selected_addons[2])||!AppHelper.isEmptyString(arr_selected_addons[3])||!AppHelper.isEmptyString(arr_selected_addons[4])||!AppHelper.isEmptyString(arr_selected_addons[5])) {// if addon is selected
					ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
					TextView tv_addon_btn = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
					tv_addon_btn.setText(ctx.getResources().getString(R.string.added));
					ImageView iv_addon_btn = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
					iv_addon_btn.setImageResource(R.drawable.ic_select_tick);
				}else{
					ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
					TextView tv_addon_btn = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
					tv_addon_btn.setText(ctx.getResources().getString(R.string.add_on));
					ImageView iv_addon_btn = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
					iv_addon_btn.setImageResource(R.drawable.ic_plus2);
				}


			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode,resultCode,intent);
		Log.d("DEBUGAPI", "onActivityResult TRIGGERED");

		// Request code 100 is the one openSetRatingScreen registers with setTargetFragment.
		if(resultCode== Activity.RESULT_OK&&requestCode==100){

			//get item count which is also positon of cur item for updating rating
			context=intent.getStringExtra("context");
			int item_count=intent.getIntExtra("item_count",0);

			//get new set rate in order to update rating bar
			String new_rating=intent.getStringExtra("new_rating");

			//get rating bar id for updating rating bar
			int rb_id=intent.getIntExtra("rb_id",0);



			// rb_id is the page view id handed to the rating screen, which finds that page's
			// rating bar.
			RatingBar rb_rating = (RatingBar) hashMap_v_prev_selected_items_per_meal.get(rb_id).findViewById(R.id.rb_rating);

			// Refreshes the visible bar with the new rating.
			rb_rating.setRating(AppHelper.ratingOf(new_rating));

			// Also writes the rating into the item model, so a rebuilt page shows the new value.
			hashMap_items_list_record.get(rb_id).get(item_count).setRating(new_rating);





			Log.d("DEBUGAPI", "item_count >>>" + item_count);

		}
	}

	/**
	 * Pushes the rating fragment over the content with the item's details; item_count and rb_id
	 * travel with it so the result can reach the right page and item.
	 */
	private void openSetRatingScreen(MealCategoryItems item, String prefix, int  item_count, int rb_id) {
		RateFood fragment_obj = new RateFood();
		Bundle bundle = new Bundle();

		bundle.putString("id", item.getId());
		bundle.putString("titleAr", item.getTitleAr());
		bundle.putString("titleEn", item.getTitleEn());
		bundle.putString("protien", item.getProtien());
		bundle.putString("fat", item.getFat());
		bundle.putString("carb", item.getCarb());
		bundle.putString("calories", item.getCalories());
		bundle.putString("prefix_photo_item", prefix);
		bundle.putString("photo", item.getPhoto());
		bundle.putString("detailsAr", item.getDetailsAr());
		bundle.putString("detailsEn", item.getDetailsEn());
		bundle.putString("category_id", item.getCategory_id());
		bundle.putString("active", item.getActive());
		bundle.putString("rating", item.getRating());

		// Position of the item in the page's items list, used in onActivityResult.
		bundle.putInt("item_count", item_count);//keep track of pos of cur item(child)
		bundle.putInt("rb_id", rb_id);//id of the page view holding the rating bar



		fragment_obj.setArguments(bundle);
		// Request code 100 makes the rating result come back to onActivityResult here.
		fragment_obj.setTargetFragment(this, 100);

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		//This is animation Type
		fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
				android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		// Added on top rather than replacing, and on the back stack so Back returns to this day.
		fragmentTransaction.add(R.id.content_container, fragment_obj).addToBackStack(fragment_obj.getClass().getName()).commit();
	}

	/**
	 * Posts the picked item and addon ids of every meal for day_id, then reports to the target
	 * fragment and closes this screen.
	 */
	private void call_api_save_item_for_day() throws JSONException {

		//show loading bar
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(ctx.getString(R.string.processing_wait));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();

		// POST with everything in the JSON body.
		String url="https://mealplan.example/api/v1/user/saveItem";

		JSONObject postData = new JSONObject();
		postData.put("api_token", api_token);
		postData.put("day_id", day_id);

		// One entry per meal row, in meal order; the single object created next is not filled.
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();


		// The save button calls this only when every row has an item id.
		for(int i=0;i<arr_selected_meals.length;i++) {
			String meal_id=((String)arr_selected_meals[i][0]);
			String category_id=((String)arr_selected_meals[i][1]);
			String item_id=((String)arr_selected_meals[i][2]);
			String[] d= (String[])arr_selected_meals[i][3];

			if(d!=null){
				// A copy of the addon slots is passed through AppHelper.removeNullValues before it
				// is serialized.
				d = AppHelper.removeNullValues(Arrays.copyOf(d, d.length, String[].class));


				Log.d("DEBUGAPI","addons inside api call >>>"+ Arrays.asList(d));
				Log.d("DEBUGAPI","arr_selected_meals inside api call >>>"+ Arrays.deepToString(arr_selected_meals));
			}

			JSONObject obj = new JSONObject();
			// Entries use the keys male_id, category_id, item_id and addons.
			obj.put("male_id", meal_id);
			obj.put("category_id", category_id);
			obj.put("item_id", item_id);

			if(d!=null){
				// A row with no addon array sends an empty addons list.
				obj.put("addons", new JSONArray(Arrays.asList(d)));
			}else{
				obj.put("addons", new JSONArray());
			}

			array.put(obj);
		}

		// The entries go under the key "males".
		postData.put("males", array);
		Log.d("DEBUGAPI","males >>>" + array.toString());

		// Post params to be sent to the server

		final String requestBody = postData.toString();

		// Same body handling as the other requests, but sent as POST.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.hide();
						Log.d("DEBUGAPI","Save Item For Day API >>> "+response);

						JSONObject json_resp_obj = null;
						String message="";

						try {
							json_resp_obj = new JSONObject(response);
							message=json_resp_obj.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							if (json_resp_obj!=null&&json_resp_obj.getInt("status") == 200) {

								// Arabic shows a local success text; other languages show the
								// server message.
								if(AppHelper.isAr(ctx)) {
									Toast.makeText(getActivity(), ctx.getResources().getString(R.string.meals_selected_successfully) ,Toast.LENGTH_LONG).show();

								}else{
									Toast.makeText(getActivity(),message ,Toast.LENGTH_LONG).show();
								}

								//return to calendar screen
								Intent intent=new Intent(ctx,MealsCalendarSelection.class);
								// The result intent tells the target which action finished and for
								// which day.
								intent.putExtra("context","saveItem");
								intent.putExtra("day",day);
								intent.putExtra("day_id",day_id);

								// Requires a target fragment set by whoever opened this screen;
								// the result goes to it directly with request code 100 before this
								// screen is popped.
								getTargetFragment().onActivityResult(100, Activity.RESULT_OK, intent);
								getFragmentManager().popBackStack();

							}else{
								Toast.makeText(getActivity(),message ,Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only logs; nothing is saved and the screen stays open.
						Log.e("VOLLEY", error.toString());
					}
				})
		{
			@Override
			public String getBodyContentType()
			{
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError
			{
				try
				{
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				}
				catch (UnsupportedEncodingException uee)
				{
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}

		};

		//Disables the cache in Volley
		stringRequest.setShouldCache(false);

		//Add the request to the Que
		MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


	}



}
