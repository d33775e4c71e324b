package net.cyneria.android.pages;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.Properties;

import net.cyneria.android.Logger;
import net.cyneria.android.weather.Station;
import net.cyneria.android.weather.StationLookup;

//**************************************************
//Listado de lugares
//**************************************************
class PlaceList
{
	// Objeto principal de la aplicacion
	final PlacesActivity activity;
	
	// Lista de objetos que se estan mostrando en la pantalla
	private LinkedList entries;

	//**************************************************
	// Atributos de inicio
	//**************************************************
	PlaceList(PlacesActivity inPlacesActivity)
	{
		activity = inPlacesActivity;
		entries = null;
	}

	//**************************************************
	// Obtiene el nombre del fichero de un lugar del usuario
	//**************************************************
	private File userFile(Context context, int k)
	{
		File dir = context.getDir("sitios", Context.MODE_PRIVATE);
		return new File(dir, "usu" + k + ".txt");
	}

	//**************************************************
	// Refresca la lista en la ventana
	//**************************************************
	private void refreshList()
	{
		int tamano = entries.size();
		String[] labels = new String[tamano];
		for (int k = 0; k < tamano; k++)
		{
			Station sp = (Station) entries.get(k);
			String idlugar;
			// Four-character codes are shown whole; others show only the part before the first
			// comma.
			if (sp.icao.length() == 4)
			{
				idlugar = sp.icao;
			}
			else
			{
				String[] comp = sp.icao.split(",");
				idlugar = comp[0];
			}
			labels[k] = idlugar + " " + sp.name;
		}
		activity.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
		activity.getListView().setTextFilterEnabled(true);
	}

	//**************************************************
	// Guarda los cambios de la lista de usuarios
	//**************************************************
	private void saveUsers(Context context)
	{
		Properties properties = new Properties();
		for (int k = 0; k < entries.size(); k++)
		{
			Station obj = (Station) entries.get(k);
			File archivoSitios = userFile(context, k);
			try
			{
				properties.clear();
				obj.save(properties);
				FileOutputStream out = new FileOutputStream(archivoSitios);
				properties.save(out, "");
				out.close();
			}
			catch (Exception e)
			{
				Logger.log("saveUsuario", e.getMessage());
			}
		}

		// Borra el fichero siguiente al ultimo de la lista
		int k = entries.size();
		File archivoSitios = userFile(context, k);
		archivoSitios.delete();
	}

	//**************************************************
	// Obtiene un elemento de la lista
	//**************************************************
	public Station getPlace(int k)
	{
		return (Station) entries.get(k);
	}

	//**************************************************
	// Borra un usuario
	//**************************************************
	public void deleteUser(Context context, int k)
	{
		entries.remove(k);
		refreshList();
		saveUsers(context);
	}

	//**************************************************
	// Remplaza un lugar del usuario
	//**************************************************
	public void replaceUser(Context context, Station drop, Station add)
	{
		if (drop != null)
		{
			// Removes the edited place so its new version goes to the top rather than appearing
			// twice.
			entries.remove(drop);
		}
		entries.addFirst(add);
		refreshList();
		saveUsers(context);
	}
	
	//**************************************************
	// Carga la lista de favoritos
	//**************************************************
	public boolean loadFromFavorites()
	{
		// Prepara la lista de items
		entries = new LinkedList();
		for (int k = 0; k < activity.favorites.length; k++)
		{
			if (activity.favorites[k] != null)
			{
				// Copies are listed so the favorites array is not changed through the list.
				entries.add(activity.favorites[k].copy());
			}
		}
		refreshList();
		return !entries.isEmpty();
	}
	
	//**************************************************
	// Carga la lista de lugares del usuario
	//**************************************************
	public void loadUsers(Context context)
	{
		// Carga los ficheros usuarios
		Properties properties = new Properties();
		entries = new LinkedList();
		// Reads usu0, usu1 and on until a file is missing; a file that fails to load is skipped
		// but does not end the scan.
		for (int k = 0;; k++)
		{
			// Los lugares del usuario estan almacenados en ficheros
			File archivoSitios = userFile(context, k);
			if (!archivoSitios.exists())
			{
				break;
			}
			try
			{
				Station element = new Station();
				properties.clear();
				FileInputStream in = new FileInputStream(archivoSitios);
				properties.load(in);
				in.close();
				element.load(properties);
				entries.add(element);
			}
			catch (Exception e)
			{
				Logger.log("cargaUsuario", e.getMessage());
			}
		}
		refreshList();
	}
	
	//**************************************************
	// Carga la lista de lugares predefinidos
	//**************************************************
	public void loadPredefined(Context context)
	{
		// Lee las definiciones de los ficheros
		entries = StationLookup.airportList(context);
		refreshList();
	}
}
