/*
 * Handles the "Si" button of the delete confirmation and removes the user place at the list index
 * captured when the dialog was built.
 */
package net.cyneria.android.pages;

import android.content.DialogInterface;

//**************************************************
//Confirma el borrado de un lugar del usuario
//**************************************************
class DeleteClickListener implements DialogInterface.OnClickListener
{
	final PlacesActivity activity;
	private final int index;

	DeleteClickListener(PlacesActivity actividad, int k)
	{
		super();
		this.activity = actividad;
		this.index = k;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// deleteUser also redraws the list and rewrites the user files in the new order.
		activity.placeList.deleteUser(activity, index);
	}
}
