package net.cyneria.android.pages;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import net.cyneria.android.Logger;
import net.cyneria.android.meteo.Main;
import net.cyneria.android.meteo.R;
import net.cyneria.android.meteo.UserEdit;
import net.cyneria.android.weather.Station;

//**************************************************
// Listado de lugares
//**************************************************
public class PlacesActivity extends ListActivity
{
	// Modos de listado sobre los que puede estar activado
	protected int mode = 0;
	
	// Datos de la ventana activos en el programa
	private ToggleButton toggleBtnEdit;
	private ToggleButton toggleBtnDelete;

	// Recoge anteriores lugares activos
	protected Station[] favorites = new Station[8];

	// Tareas complicadas del listado
	PlaceList placeList = new PlaceList(this);

	//**************************************************
	// Proporciona el nombre de un fichero de lugares favoritos
	//**************************************************
	private static File favoriteFile(Context context, int k)
	{
		File dir = context.getDir("sitios", Context.MODE_PRIVATE);
		return new File(dir, "fav" + k + ".txt");
	}

	//**************************************************
	// Recoge la lista de favoritos
	//**************************************************
	private void loadFavorites()
	{
		Properties properties = new Properties();
		for (int k = 0; k < favorites.length; k++)
		{
			File ficheroSitio = favoriteFile(PlacesActivity.this, k);
			// Missing files leave their slot null; a file that fails to load leaves a Station with
			// whatever load had set.
			if (ficheroSitio.exists())
			{
				try
				{
					favorites[k] = new Station();
					properties.clear();
					FileInputStream in = new FileInputStream(ficheroSitio);
					properties.load(in);
					in.close();
					favorites[k].load(properties);
				}
				catch (Exception e)
				{
					Logger.log("cargaFavoritos", e.getMessage());
				}
			}
		}
	}

	//**************************************************
	// Pide confirmacion del borrado de un elemento
	//**************************************************
	private void confirmDelete(int k)
	{
		// Prepara el mensaje de confirmacion para borrar
		Station place = placeList.getPlace(k);
		CharSequence razon = "¿ Desea borrar " + place.name + " ?";
		DeleteClickListener yesListener = new DeleteClickListener(this, k);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(razon).setCancelable(false);
		dialog.setNegativeButton("No", new CancelClickListener(this));
		dialog.setPositiveButton("Si", yesListener);

		// Muestra el mensaje de confirmacion
		dialog.show();
	}

	//**************************************************
	// Desplaza la estacion particular a la mas reciente de la lista
	//**************************************************
	private void moveToFront(Station station)
	{
		// Recorre los items para localizar la estacion
		int k = 0;
		// Stops at the match, the first empty slot or the last slot, so a new station pushes the
		// oldest one out.
		while (k < favorites.length - 1 && favorites[k] != null)
		{
			if (favorites[k].name.equals(station.name) && favorites[k].icao.equals(station.icao))
			{
				break;
			}
			k++;
		}
		
		// Desplaza los elementos anteriores una posicion
		int lastK = k - 1;
		// Shifts the entries before k down by one, overwriting the match or the last entry, then
		// slot 0 takes the station.
		while (k > 0)
		{
			favorites[k] = favorites[lastK];
			k--;
			lastK--;
		}
		
		// Añade la nueva estacion al principio
		favorites[0] = station;
	}
	
	//**************************************************
	// Almacena los objetos frecuentes
	//**************************************************
	protected void saveFavorite(Station station)
	{
		// Añade la estacion a la lista global
		moveToFront(station.copy());
		
		// Almacena los cambios realizados sobre la lista
		Properties properties = new Properties();
		for (int k = 0; k < favorites.length; k++)
		{
			// Empty slots are skipped, so their old files are not deleted.
			if (favorites[k] != null)
			{
				File ficheroSitio = favoriteFile(this, k);
				try
				{
					properties.clear();
					favorites[k].save(properties);
					FileOutputStream out = new FileOutputStream(ficheroSitio);
					properties.save(out, "");
					out.close();
				}
				catch (Exception e)
				{
					Logger.log("cargaFavoritos", e.getMessage());
				}
			}
		}
	}

	//**************************************************
	// Definicion de los eventos de los botones
	//**************************************************
	public void onClickBoton(View view)
	{
		switch (view.getId())
		{
		// Edit and delete are exclusive; starting a new place clears both.
		case R.id.btnNew: // Crea una nueva especialidad
			toggleBtnDelete.setChecked(false);
			toggleBtnEdit.setChecked(false);
			
			// Nueva especialidad
			UserEdit.sharedStation = null;
			startActivity(new Intent(this, UserEdit.class));
			break;
		case R.id.btnDelete: // Borra una entrada a la lista de lugares
			toggleBtnEdit.setChecked(false);
			break;
		case R.id.btnEdit: // Edita una especialidad del usuario
			toggleBtnDelete.setChecked(false);
			break;
		}
	}

	//**************************************************
	// Creacion de la actividad
	//**************************************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Recoge informacion de los ultimos puntos
		loadFavorites();

		// Diferentes modos de mostrar la lista de posiciones
		switch (mode)
		{
		case 1: // Modo : Lugares predefinidos
			setTitle("Lugares predefinidos");
			placeList.loadPredefined(this);
			break;
		case 2: // Modo : Ultimas ubicaciones
			setTitle("Lugares favoritos");
			// With no favorites stored the title and list fall back to the predefined places.
			if (placeList.loadFromFavorites())
			{
				break;
			}
			// Sin favoritos se muestran los lugares predefinidos
			setTitle("Lugares predefinidos");
			placeList.loadPredefined(this);
			break;
		case 3: // Modo : Localidades del usuario
			placeList.loadUsers(this);
			// The toggle buttons are only looked up in mode 3, so other modes must not touch them.
			toggleBtnEdit = (ToggleButton) this.findViewById(R.id.btnEdit);
			toggleBtnDelete = (ToggleButton) this.findViewById(R.id.btnDelete);
			setTitle("Lugares del usuario");
			break;
		}
	}

	//**************************************************
	// Seleccion de un elemento del listado
	//**************************************************
	@Override
	protected void onListItemClick(ListView listView, View view, int k, long id)
	{
		// Diferentes tratamientos
		if ((mode == 3) && toggleBtnEdit.isChecked())
		{
			// Genera la actividad de edicion de lugares
			UserEdit.sharedStation = placeList.getPlace(k);
			startActivity(new Intent(this, UserEdit.class));
		}
		else if ((mode == 3) && toggleBtnDelete.isChecked())
		{
			confirmDelete(k);
		}
		else
		{
			Station selectedStation = placeList.getPlace(k);
			Toast.makeText(this, selectedStation.name, Toast.LENGTH_LONG).show();
			saveFavorite(selectedStation);
			
			// Selecciona la estacion en la ventana principal
			Main main = Main.instance;
			if (main != null)
			{
				main.updateWidgetPlace(selectedStation);
			}
			
			// Se acaba la historia
			finish();
		}
	}

	//**************************************************
	// Reaccion a la entrada en la actividad
	//**************************************************
	@Override
	protected void onResume()
	{
		super.onResume();

		// Efectua los cambios sobre los lugares del usuario
		if (mode == 3 && UserEdit.lastSelected != null)
		{
			placeList.replaceUser(this, UserEdit.sharedStation, UserEdit.lastSelected);
			UserEdit.sharedStation = null;
			UserEdit.lastSelected = null;
		}
	}
}
