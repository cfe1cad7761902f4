/*
 * Shows the timetable for one bus route. An autocomplete field picks the bus, its stops are read
 * from a pipe-separated asset file into the shared values list, and the list view shows each stop
 * with its next departure through CustomArrayAdapter. The chosen bus number is stored in the
 * activity's preferences and restored as the default the next time the view is created. A
 * direction button reverses the stop order and switches the adapter to inverse times, and a
 * refresh button only re-reads the clock; values, isInverse and the lookup tables are static and
 * rebuilt each time onCreateView runs.
 */
package com.telvavio.delhidtcbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MainPage extends ListFragment {
	private static SimpleDateFormat formatter;
	/**
	 * Stops of the current route, in display order; the adapter holds this same list object, so
	 * handlers clear, refill or reverse it in place and then pass it back.
	 */
	public static ArrayList<StopObject> values;
	public static boolean isInverse;
	public ListView listView;
	public static Calendar cal;
	public static ArrayList<String> spinnerArray;
	private static String[] busNoArray;
	/**
	 * Maps the first character of a bus number to the asset file that holds its stops; key A is
	 * the fallback for every other prefix.
	 */
	public static Map<String,String> fileNameMap;
	public SharedPreferences sharedPref;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Static state is reset here because it outlives any one fragment view, so each new view
		// starts in the forward direction.
		isInverse = false;
		formatter = new SimpleDateFormat("dd-MMM-yyyy");
		cal = Calendar.getInstance();
		initBusNoArray();
		initFileNames();
		values = new ArrayList<StopObject>();

		View view = inflater.inflate(R.layout.activity_auto_fare, container, false);
		sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

		// Initialize the AutoCompleteTextView
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, busNoArray);
		AutoCompleteTextView acTextView = view.findViewById(R.id.autoCompleteTextView1);
		acTextView.setThreshold(1);
		acTextView.setAdapter(autoCompleteAdapter);

		// Initialize the route for the default bus
		String busSelected = sharedPref.getString("busNo", "100EXT");
		// Defaults to 100EXT when no bus has been saved yet; the item click listener is attached
		// later, so the route is loaded directly here.
		acTextView.setText(busSelected);
		setBusRoute(busSelected);

		listView = view.findViewById(android.R.id.list);
		// isInverse was just set to false above, so this reversal does not take effect at
		// creation.
		if (isInverse)
			Collections.reverse(values);
		// Start and end labels need at least two stops; a bus with no matching lines leaves values
		// empty and the labels unchanged.
		if (values.size() > 1) {
			// set the fields for start and end points
			TextView startTextView = view.findViewById(R.id.startValue);
			startTextView.setText(values.get(0).stop);
			TextView endTextView = view.findViewById(R.id.endValue);
			endTextView.setText(values.get(values.size()-1).stop);		
		}
		// Initialize adapter and bind it to the listView
		CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(),0, values);
		adapter.setInverse(isInverse);
		listView.setAdapter(adapter);

		// Order matters here: values is reloaded first, then the adapter's clock is refreshed, the
		// direction is reset to forward and notifyDataSetChanged redraws; only after that is the
		// choice saved.
		acTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				final String busNoClicked = parent.getItemAtPosition(pos).toString();
				Log.d("japan",busNoClicked);

				MainPage.this.setBusRoute(busNoClicked);
				((CustomArrayAdapter) listView.getAdapter()).refreshTime(); 
				isInverse = false;
				((CustomArrayAdapter) listView.getAdapter()).setInverse(isInverse);
				((CustomArrayAdapter) listView.getAdapter()).setNewValues(values);
				((CustomArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
				if (values.size() > 1) {
					// Set the start and end values!!
					initFields(values.get(0).stop, values.get(values.size()-1).stop);
				}
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("busNo", busNoClicked);
				// commit writes the preference synchronously before returning.
				editor.commit();
			}
		});

		// initialize the inverse button action
		ImageView imgSwitch  = view.findViewById(R.id.switchDirection);
		imgSwitch.setClickable(true);
		imgSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling both reverses the stop order and makes each row read inverseTimes
				// instead of allTimes, so together they show the opposite direction; pressing
				// twice restores the original order and times.
				isInverse = !isInverse;
				Collections.reverse(values);
				((CustomArrayAdapter) listView.getAdapter()).refreshTime();
				((CustomArrayAdapter) listView.getAdapter()).setNewValues(values);
				((CustomArrayAdapter) listView.getAdapter()).setInverse(isInverse);
				((CustomArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
				// set the fields for start and end points
				if (values.size() > 1)
					initFields(values.get(0).stop, values.get(values.size()-1).stop);
			}

		});

		// initialize the refresh button action
		ImageView imgRefresh  = view.findViewById(R.id.refreshImage);
		imgRefresh.setClickable(true);
		imgRefresh.setOnClickListener(new View.OnClickListener() {

			// Only recomputes the current time and redraws, so each row moves on to its next
			// departure; the route is not reloaded.
			@Override
			public void onClick(View v) {
				((CustomArrayAdapter) listView.getAdapter()).refreshTime();
				((CustomArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
			}

		});		

		return view;
	}

	/**
	 * Uses getView, so it only works once onCreateView has returned; the click handlers that call
	 * it run after that.
	 */
	public void initFields(String startStop, String endStop) {
		TextView startTextView = getView().findViewById(R.id.startValue);
		startTextView.setText(startStop);
		TextView endTextView = getView().findViewById(R.id.endValue);
		endTextView.setText(endStop);
	}

	/**
	 * Bus numbers starting with a digit from 1 to 9 get their own file; everything else, including
	 * letter prefixes and 0, falls back to out.txt.
	 */
	public static void initFileNames() {
		fileNameMap = new HashMap<String, String>();
		fileNameMap.put("1", "out1.txt");
		fileNameMap.put("2", "out2.txt");
		fileNameMap.put("3", "out3.txt");
		fileNameMap.put("4", "out4.txt");
		fileNameMap.put("5", "out5.txt");
		fileNameMap.put("6", "out6.txt");
		fileNameMap.put("7", "out7.txt");
		fileNameMap.put("8", "out8.txt");
		fileNameMap.put("9", "out9.txt");
		fileNameMap.put("A", "out.txt");				
	}


	/**
	 * Sets the appropriate route for the selected bus by reading out the route from the file
	 * @param busNoString
	 */
	private void setBusRoute(String busNoString) {
		// Clearing first means a failed read leaves an empty route rather than the previous bus's
		// stops.
		String fileName = null;
		// clear the "values" array list
		values.clear();

		// get the appropriate file from the assets
		if (fileNameMap.containsKey(busNoString.substring(0, 1)))
			fileName = fileNameMap.get(busNoString.substring(0, 1));
		else
			fileName = fileNameMap.get("A");
		BufferedReader reader = null;
		try {
			// Each asset line holds fields separated by |: bus number, stop name, a third field
			// that is not read, then the forward and inverse times, each space-separated.
			reader = new BufferedReader(
					new InputStreamReader(getActivity().getAssets().open(fileName)));
			String line;
			// loop until end of file
			while ((line = reader.readLine()) != null) {
				// Pattern.quote is needed because | is regex alternation, and limit -1 keeps
				// trailing empty fields; e.g. "100EXT|Stop A|x|06:00 07:30|08:15" gives forward
				// times [06:00, 07:30] and inverse times [08:15].
				String []splitStringArray = line.split(Pattern.quote("|"),-1);
				String bus = splitStringArray[0].trim();
				// The match is exact and case-sensitive; one file holds many buses, and matching
				// lines are kept in file order.
				if (busNoString.equals(bus)) {
					String stop = splitStringArray[1].trim();
					String []normalTime = splitStringArray[3].split(" ");
					String []inverseTime = splitStringArray[4].split(" ");
					values.add(new StopObject(stop,normalTime,inverseTime,false));
				}					
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Closing in finally releases the asset stream whether the read finished or failed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

			}
		}

	}

	// Init the array containing all known bus numbers
	public static void initBusNoArray() {

		// Suggestion list for the autocomplete field; it is not checked against the asset files,
		// so a listed bus with no matching lines yields an empty route.
		busNoArray  =new String[] {
				"804","941","942","182A","404EXT","940","801","333","966EXT","943","159",
				"944","331","949","336","947","335","154","601","522A","745","534","533","507EXT",
				"539","740","536","605","604","603","602","741","349","202","204","205","181A",
				"931","341","342","169","934","935","344","936","221A","166","937","165","938",
				"347","939","348","409","540","929","162","408","142A","163","542","737","164",
				"405","544","7","404","543","738","340","160","545","33A","548","400","403","8",
				"402","824","211","GL32","825","212","822","823","210","828","829","319","216",
				"826","213","827","317","214","927","219","179","928","925","217","177","926","313",
				"218","923","820","310","924","921","922","171","512","729","416","511","415","727",
				"623","175","622","725","172","621","724","918","173","419","620","410","722","721","519",
				"720","819","518","517","413","516","534A","629","411","221","327","816","817",
				"818","227","914","323","915","187","917","326","910","320","912","949A","810",
				"322","969A","427","522","717","180","521","716","181","429","719","523","718","908",
				"183","610","907","184","185","520","715","909","85EXT","186","611","714","809","808",
				"529","711","615","423","422","525","425","116","724A","842","724B","988","841",
				"114","724C","840","115","112","113","830EXT","110","982","981","980","849","848","847",
				"845","983","119","435","436","433","430","704","701","578","707","708","438","706","125",
				"976","979","832","127","978","128","947A","302","580","301","123","124","581","838",
				"306","971","970","957A","307","834","129","118EXT","511A","972","833","309","975","836",
				"835","445","447","440","442","211A","443","120","448","449","588","134","135","969","861A",
				"133","968","138","864","966","863","136","965","862","137","939EXT","963","962","100EXT","961",
				"866","450","847A","453","454","451","457","458","455","NajafgarhZakhiraCircularSewa","459","131","143",
				"144","146","147","954","851","148","957","854","149","853","120B","951","952",
				"857","460","213A","463","GL91","GL90","465","569","467","469","336A","567","568","140",
				"142","214A","889","615A","740EXT","885","886","680","887","881","882","883","MS","398EXP",


				"879","877","878","873","871","872","894A","962B","962A","901A","24EXT","990A","990B","MF4","227A","MF1",
				"890","794","790","994","990","991","893","894","891","898",
				"998","781","783","784","929EXT","195","194","196","191","193",

				"192","937A","611A","198","199","949EXT",
				"19A","19B","780","505","680EXT","506","773",
				"503","509","RL77B","928STL","507","910A","508","775",
				"RL77A","631","778","632","501","502","630","500","610A",
				"764","765","984A","760","761","192STL","YamunaMudrika",

				"355A","623B","623A","928EXT","755","753","GraminMudrika","RL77EXT",
				"926B","926A","990EXT","715A",
				"392B","33","34","103EXT","39","448B"
				,"448A","40","307A","962STL","TMS","26"
				,"918A","703A","19","717A","12","717B","764STL"
				,"PalamCoach","423A","525EXT","78","778A","81",
				"85","RL77","174STL","66","RL75"
				,"970C","970B"
				,"RL79","929STL","937EXT","463EXT"
				,
				"70","71","72",
				"73","970A","56","62"
				,"236EXT","61","473A","47","405A","708A"
				,"990SPL","53","972A","473EXT","281"
				,"280","543B","543A","465EXT","100A","480","440A",
				"47A","474","473","270","544A","271",
				"274","273","479","858EXT","114EXT","113EXT",
				"741A","915EXT","109","108","107","106","105",
				"104","103","102","101","OMS","543EXT","391",
				"390","94","393","392","92","91"
				,"491","492","493","39A","972EXT","490","590",
				"89","241","384","114A","701A",
				"134A","770A","GL22","567A","GL23","921EXT",
		};
	}
}
