package com.syranix.jaaminhaavodizia;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lets the user pick a category and returns it as the "category" result extra. The all-categories
 * entry is returned as "".
 */
public class Categories extends ListActivity {

	// Vbles para envío al activity Categories opcional al all categories.
	public static final String KEY_CATEG_ALL = "categAll";
	public static final String KEY_TIPO_ESTILO = "tipoEstilo";
	private String categ_all = "";
	private String style_type = "";
	// All categories.
	private static ArrayList<String> categories = new ArrayList<String>();
	// Categoria escogida.
	private String categ;
	// Clase para adaptar al ListView
	private CategoriesAdapter myCategAdapter;
	// Objeto de la Base de Datos(BBDD)
	private DbRQuotesHelper myDbHelper;
	// Indica si la BBDD se creo o se abrio.
	private boolean resultadoOK;
	private ListView lv;
	// Array que indicara las palabras especiales.
	private static String[] SPECIAL_TAGS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		style_type = getIntent().getStringExtra(KEY_TIPO_ESTILO);

		// Callers must pass KEY_TIPO_ESTILO. "S" picks the reduced layout and allows any
		// orientation.
		if (style_type.contains("S")) {
			// En pantallas small usamos el layout reducido y permitimos cualquier orientacion.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setContentView(R.layout.categories_small);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.categories);
		}

		// El nombre equivalente a all categories.
		categ_all = getIntent().getStringExtra(KEY_CATEG_ALL);
		// Categorias especiales.
		if (categ_all.equals("")) {
			Categories.SPECIAL_TAGS = new String[] { "All" };
		} else {
			Categories.SPECIAL_TAGS = new String[] { categ_all };
		}

		// Categoria escogida.
		categ = "";

		// Abrimos la BBDD.
		myDbHelper = new DbRQuotesHelper(this);
		resultadoOK = true;
		resultadoOK = myDbHelper.createDataBase();

		if (resultadoOK) {
			resultadoOK = myDbHelper.openDataBase();
			if (!resultadoOK) {
				Toast toast = Toast
						.makeText(
								this,
								"Error opening the Database, the Activity will close.",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				this.finish();
			}
		} else {
			Toast toast = Toast
					.makeText(
							this,
							"Error copying the Database, the Activity will close.",
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			this.finish();
		}
		if (!resultadoOK) {
			myDbHelper.close();
			return;
		}

		// Obtenemos las categorias.
		categories = myDbHelper.getCategories(categ_all);

		// Adaptamos la lista al ListView.
		myCategAdapter = new CategoriesAdapter(categories);
		setListAdapter(myCategAdapter);
		lv = getListView();
		lv.setSelector(R.drawable.categ_list);
		lv.setDrawSelectorOnTop(true);
		lv.invalidateViews();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's root view is the TextView itself (see getView).
				categ = (String) ((TextView) view).getText();

				// The all-categories entry maps to "", which the caller reads as no filter.
				if (categ_all.equals("")) {
					if (categ.equals("All")) {
						categ = "";
					}
				} else {
					if (categ.equals(categ_all)) {
						categ = "";
					}
				}

				Salida();
			}
		});

		// The database can be closed here because the adapter already holds the loaded list.
		myDbHelper.close();

	}

	// Metodo para detectar los botones de hardware.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Si pulsamos Back volvemos al inicio.
		case KeyEvent.KEYCODE_BACK:
			// Back also returns RESULT_OK, carrying "" unless an item was chosen. Every key is
			// consumed.
			Salida();
			break;
		}
		return true;
	}

	private void Salida() {
		Intent i = new Intent();
		i.putExtra("category", categ);
		setResult(RESULT_OK, i);
		finish();
	}

	// Adaptador para List Categories.
	private class CategoriesAdapter extends BaseAdapter {

		private ArrayList<String> mData;

		public CategoriesAdapter(ArrayList<String> data) {
			this.mData = data;
		}

		@Override
		public int getCount() {
			return this.mData.size();
		}

		@Override
		public String getItem(int position) {
			return this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View result;

			TextView categ;
			// Recycled rows keep their black text; only the text and background are reset on each
			// call.
			if (convertView == null) {
				result = getLayoutInflater().inflate(R.layout.categories_text,
						parent, false);
				categ = (TextView) result;
				categ.setTextColor(Color.BLACK);

			} else {
				result = convertView;
				categ = (TextView) result;
			}

			// Ponemos el texto de la categoria y el fondo especial si es una palabra especial.
			String current = getItem(position);
			categ.setText(current);

			categ.setBackgroundResource(isSpecial(current) ? R.drawable.categ_list_back_special: R.drawable.categ_list_back_normal);

			return result;
		}

		// Indica si la cadena pasada esta dentro de las palabras especiales.
		private boolean isSpecial(String tag) {
			if (tag != null) {
				String[] names = Categories.SPECIAL_TAGS;
				for (String each : names) {
					// This is a substring match, so any category containing the special word, such
					// as "All Time", also gets the special background.
					if (tag.contains(each)) {
						return true;
					}
				}
			}
			return false;
		}

	}
}
