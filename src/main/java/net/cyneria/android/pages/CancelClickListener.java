/*
 * Handles the "No" button of the delete-confirmation dialog; onClick does nothing, so the dialog
 * closes and the place list stays as it was.
 */
package net.cyneria.android.pages;

import android.content.DialogInterface;

//**************************************************
//Control de eventos para mensajes de alerta
//**************************************************
class CancelClickListener implements DialogInterface.OnClickListener
{
	final PlacesActivity activity;

	CancelClickListener(PlacesActivity actividad)
	{
		super();
		this.activity = actividad;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
	}

}
