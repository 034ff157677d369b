/*
 * Collects the pickup details for a taxi order and sends them either at once or as a scheduled
 * order. onCreate reads the address, district, city and coordinates from the launching intent,
 * binds the views and wires four buttons. The payment form and the options live in a
 * CorePedidoSessao, which renderScreen reads back on every onResume. The schedule button opens a
 * dialog whose save button checks a date and time, sets pedidoAgendado and then presses the order
 * button, so both flows send through PedidoRequest. Its onPostExecute then opens Procurando,
 * closes the screen, or resets the scheduling state after a failure.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.request.GerarPedido;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.util.ConfigVariables;
import bramero.com.br.ncorepassageiro.util.GenerateDialog;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class EfetuarPedido extends Activity
{
	private LinearLayout btnRealizarPedido;
	private LinearLayout btnTrocarPagamento;
	private LinearLayout btnAdicionarOpcional;
	private LinearLayout btnAgendarTaxi;
	private CheckBox     selectMarkFavorite;
	private EditText     pedidoEndereco;
	private EditText     pedidoEnderecoNumero;
    private EditText     pedidoEnderecoReferencia;	
	private TextView     textFormaPagamentoSelected;	
	private TextView     textOpcionaisSelected;
	
	private LogErro logErro;
	private Loading loading;
	/**
	 * Shared order state, initialised in onCreate and again in onDestroy; renderScreen and the
	 * order request read the payment form and the three option flags from it.
	 */
	private CorePedidoSessao pedidoSessao;
	
	/**
	 * Built anew on each press of the schedule button; the request callback dismisses it when a
	 * scheduled order fails.
	 */
	private Dialog dialog_agendar;	
	
	private String endereco;
	private String bairro;
	private String cidade;
	/**
	 * Coordinates are kept as text because they are sent as string request arguments and stored as
	 * strings in the session; Bundle.getDouble yields 0.0 when the extra is absent, so they would
	 * then read "0.0".
	 */
	private String latitude;
	private String longitude;
	/**
	 * dataAgendamento and horaAgendamento hold what the dialog fields showed at the last save
	 * press (day/month/year and hour:minute), and these are what the request sends; both stay null
	 * until save is pressed once.
	 */
	private String dataAgendamento;
	private String horaAgendamento;
	/**
	 * Year-month-day form of the picked date, used only to build the instant that is compared with
	 * the scheduling limit; it stays null until a date is picked.
	 */
	private String dataFormatAgendamento;	
	
	/**
	 * True from a valid schedule save until a request fails; it decides what the request sends and
	 * which success path onPostExecute takes.
	 */
	private boolean pedidoAgendado = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coreefetuarpedido);
		
		Bundle bundle = getIntent().getExtras();
		
		Utils.initTopBar(this, "EFETUAR PEDIDO", R.id.top_menu_title, R.id.top_menu_action);
		loading              = new Loading(this);
		logErro              = new LogErro(getApplicationContext());
		pedidoSessao         = new CorePedidoSessao(getApplicationContext());
		
		pedidoSessao.initSessionPedido();
		
		pedidoAgendado = false;
		
		selectMarkFavorite         = (CheckBox)findViewById(R.id.select_mark_favorite);
		pedidoEndereco             = (EditText)findViewById(R.id.pedido_endereco);	
		pedidoEnderecoNumero       = (EditText)findViewById(R.id.pedido_endereco_numero);
        pedidoEnderecoReferencia   = (EditText)findViewById(R.id.pedido_endereco_referencia);
		textFormaPagamentoSelected = (TextView)findViewById(R.id.text_forma_pagamento_selected);
		textOpcionaisSelected      = (TextView)findViewById(R.id.text_opcionais_selected);
		btnRealizarPedido          = (LinearLayout)findViewById(R.id.btn_realizar_pedido);
		btnTrocarPagamento         = (LinearLayout)findViewById(R.id.btn_trocar_pagamento);
		btnAdicionarOpcional       = (LinearLayout)findViewById(R.id.btn_adicionar_opcional);
		btnAgendarTaxi             = (LinearLayout)findViewById(R.id.btn_agendar_taxi);
		
		// A missing extra ends in the catch: a null bundle or an absent "sendByFavorito" string
		// throws on the calls below, and the error is logged and the screen closes. When the order
		// came from a favourite, the saved number is restored and the favourite box is checked.
		try
		{
			endereco  = bundle.getString("endereco");
			bairro    = bundle.getString("bairro");
			cidade    = bundle.getString("cidade");
			latitude  = String.valueOf(bundle.getDouble("latitude"));
			longitude = String.valueOf(bundle.getDouble("longitude"));
			
			if(bundle.getString("sendByFavorito").equals("Y"))
			{
				pedidoEnderecoNumero.setText(bundle.getString("numero"));
				selectMarkFavorite.setChecked(true);
			}
		}
		catch(Exception e)
		{
			logErro.send(e.getMessage(), EfetuarPedido.class.getName(), Arrays.toString(e.getStackTrace()));
			finish();
		}
		
		btnRealizarPedido.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The house number is the only required field; the request arguments follow the
				// order in the comment below, with the scheduled flag, date and time added at the
				// end.
				if(pedidoEnderecoNumero.getText().toString().isEmpty())
				{
					Toast.makeText(getApplicationContext(), "Por favor digite o número", Toast.LENGTH_LONG).show();
				}
				else
				{
					//marcarFavorito,adaptacao,arcondicionado,portamalas,formapagamento,referencia,cidade,bairro,numero,endereco,latitude,longitude
					new PedidoRequest(getApplicationContext()).execute(String.valueOf(selectMarkFavorite.isChecked()), 
																	   String.valueOf(pedidoSessao.getAdaptacaoCadeirante()), 
																	   String.valueOf(pedidoSessao.getArCondicionado()), 
																	   String.valueOf(pedidoSessao.getPortaMalasLivre()), 
																	   pedidoSessao.getFormaPagamento(),
																	   pedidoEnderecoReferencia.getText().toString(),
																	   cidade, bairro, pedidoEnderecoNumero.getText().toString(),
																	   endereco, latitude, longitude,
																	   String.valueOf(pedidoAgendado),dataAgendamento, horaAgendamento);
				}
			}
		});		
		
		// The number is required here too, because a valid save ends by pressing the order button.
		btnAgendarTaxi.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if(pedidoEnderecoNumero.getText().toString().isEmpty())
				{
					Toast.makeText(getApplicationContext(), "Por favor digite o número", Toast.LENGTH_LONG).show();
				}
				else
				{
					// A fresh dialog with fresh listeners is made on every press, so only the
					// activity fields written by the pickers and the save carry over between
					// openings.
					dialog_agendar = GenerateDialog.create(EfetuarPedido.this, 
							R.layout.custom_layout_agendamento_box, 
							true, "Agendamento");
					
				    final TextView textview_alert_agendamento          = (TextView)dialog_agendar.findViewById(R.id.textview_alert_agendamento);
					final LinearLayout btn_selecionar_data_agendamento = (LinearLayout)dialog_agendar.findViewById(R.id.btn_selecionar_data_agendamento);
					final EditText edit_text_agendamento_data          = (EditText)dialog_agendar.findViewById(R.id.edit_text_agendamento_data);
					final LinearLayout btn_selecionar_hora_agendamento = (LinearLayout)dialog_agendar.findViewById(R.id.btn_selecionar_hora_agendamento);
					final EditText edit_text_agendamento_hora          = (EditText)dialog_agendar.findViewById(R.id.edit_text_agendamento_hora);
					final LinearLayout btn_salvar_agendamento          = (LinearLayout)dialog_agendar.findViewById(R.id.btn_salvar_agendamento);
					final TextView text_view_salvar_agendamento        = (TextView)dialog_agendar.findViewById(R.id.text_view_salvar_agendamento);
					final LinearLayout btn_close_agendamento           = (LinearLayout)dialog_agendar.findViewById(R.id.btn_close_agendamento);
					
					btn_selecionar_data_agendamento.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// The picker opens on today's date.
							Calendar c = Calendar.getInstance();
							int mYear = c.get(Calendar.YEAR);
							int mMonth = c.get(Calendar.MONTH);
							int mDay = c.get(Calendar.DAY_OF_MONTH);
							
							DatePickerDialog dpd = new DatePickerDialog(EfetuarPedido.this, new DatePickerDialog.OnDateSetListener() 
							{
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
								{
									String day;
									String month;
									
									// Day and month are padded to two digits, and the zero-based
									// month is moved up by one; day 5 in month index 2 gives "05"
									// and "03", stored as year-03-05 for parsing and shown as
									// 05/03/year.
									if(dayOfMonth<=9)
									{
										day = "0"+dayOfMonth;
									}
									else
									{
										day = ""+dayOfMonth;
									}
									
									// monthOfYear is zero-based
									if(monthOfYear+1<=9)
									{
										month = "0"+(monthOfYear+1);
									}
									else
									{
										month = ""+(monthOfYear+1);
									}									
									
									dataFormatAgendamento = year+"-"+month+"-"+day;
									edit_text_agendamento_data.setText(""+day+"/"+month+"/"+year);
								}
							}, mYear, mMonth, mDay);
							dpd.show();
						}
					});
					
					btn_selecionar_hora_agendamento.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{

							 // Opens in 24-hour mode at the current time; hour 7 and minute 5
							 // become "07:05".
							 Calendar c = Calendar.getInstance();
							 int mHour = c.get(Calendar.HOUR_OF_DAY);
							 int mMinute = c.get(Calendar.MINUTE);
							
							 TimePickerDialog tpd = new TimePickerDialog(EfetuarPedido.this, new TimePickerDialog.OnTimeSetListener() 
							 {							
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
								{
									String hour;
									String minut;
									if(hourOfDay<=9)
									{
										hour = "0"+hourOfDay;
									}
									else
									{
										hour = ""+hourOfDay;
									}
									if(minute<=9)
									{
										minut = "0"+minute;
									}
									else
									{
										minut = ""+minute;
									}
									edit_text_agendamento_hora.setText(""+hour+":"+minut);
								}
							}, mHour, mMinute, true);
							tpd.show();
						}
					});
					
					btn_salvar_agendamento.setOnClickListener(new View.OnClickListener() 
					{						
						@Override
						public void onClick(View v) 
						{
							// The checks run in order: date, then time, then the time limit. Any
							// exception, such as a date field holding text when no date was picked
							// or a time that does not split into two numbers, ends in the catch
							// and shows the combined prompt.
							try
							{							
								dataAgendamento = edit_text_agendamento_data.getText().toString();
								horaAgendamento = edit_text_agendamento_hora.getText().toString();
								
								if(dataAgendamento.isEmpty())
								{
									textview_alert_agendamento.setText("Selecione a data");
									textview_alert_agendamento.setVisibility(View.VISIBLE);
								}
								else
								{
									if(horaAgendamento.isEmpty())
									{
										textview_alert_agendamento.setText("Selecione a hora");
										textview_alert_agendamento.setVisibility(View.VISIBLE);
									}
									else
									{
										String hora;
										String minuto;
										// Splits the shown time at the colon and puts "0" before
										// each part whose numeric value is at most 9.
										String[] hora_split  = horaAgendamento.split(":");
										
										if(Integer.valueOf(hora_split[0])<=9)
										{
											hora = "0"+hora_split[0];
										}
										else
										{
											hora = hora_split[0];
										}
										
										if(Integer.valueOf(hora_split[1])<=9)
										{
											minuto = "0"+hora_split[1];
										}
										else
										{
											minuto = hora_split[1];
										}
										
										// The limit is now plus TEMPO_ADICIONADO_AGENDAMENTO
										// minutes; the scheduled instant takes the limit's
										// seconds, so only the date, hour and minute decide the
										// comparison.
										final Date data_atual    = new Date(new Date().getTime()+ConfigVariables.TEMPO_ADICIONADO_AGENDAMENTO*ConfigVariables.ONE_MINUTE_IN_MILLIS);//*add 60 minutos em milissegundos
										final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										final Date obj_data_agendamento  = sdf.parse(dataFormatAgendamento+" "+hora+":"+minuto+":"+data_atual.getSeconds());
									
									    // A time equal to the limit is accepted; only an earlier
									    // instant is rejected.
									    if(obj_data_agendamento.compareTo(data_atual) < 0)
										{
									    	textview_alert_agendamento.setText("Data agendamento menor que o limite estabelecido de 60 minuto(s)");
									    	textview_alert_agendamento.setVisibility(View.VISIBLE);
									    }
									    else
									    {
									    	// Once the time is valid, every control of the dialog
									    	// is locked and the dialog cannot be cancelled, so the
									    	// schedule cannot change while the request runs; the
									    	// callback dismisses the dialog on failure or finishes
									    	// the activity on success.
									    	pedidoAgendado = true;
									    	textview_alert_agendamento.setVisibility(View.GONE);
									    	text_view_salvar_agendamento.setText("Agendando ...");
									    	btn_salvar_agendamento.setClickable(false);
									    	btn_close_agendamento.setClickable(false);
									    	btn_selecionar_data_agendamento.setClickable(false);
									    	btn_selecionar_hora_agendamento.setClickable(false);
									    	dialog_agendar.setCancelable(false);
									    	
									    	//complete request page
									    	btnRealizarPedido.performClick();
									    }
									}
								}
							}
							catch (Exception e) 
							{
								e.printStackTrace();
								
								textview_alert_agendamento.setText("Selecione a data / hora");
								textview_alert_agendamento.setVisibility(View.VISIBLE);
							}
						}
					});
					
					btn_close_agendamento.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							dialog_agendar.dismiss();
						}
					});					
				}
			}
		});
		
		// Payment and options are edited on other screens; what they change in the session shows
		// up when renderScreen runs in onResume.
		btnTrocarPagamento.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					Intent intent = new Intent(EfetuarPedido.this, TrocarPagamento.class);
					startActivity(intent);
				}
				catch(Exception e)
				{
					logErro.send(e.getMessage(), EfetuarPedido.class.getName(), Arrays.toString(e.getStackTrace()));
				}
			}
		});
		
		btnAdicionarOpcional.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					Intent intent = new Intent(EfetuarPedido.this, OpcionaisPedido.class);
					startActivity(intent);
				}
				catch(Exception e)
				{
					logErro.send(e.getMessage(), EfetuarPedido.class.getName(), Arrays.toString(e.getStackTrace()));
				}				
			}
		});
	}

	@Override
    public void onResume() 
	{
    	super.onResume();
    	// Runs on every resume, so the payment and option labels always match the session.
    	renderScreen();
    }
	
	@Override
    public void onStop() 
	{
    	super.onStop();
    }
    
	@Override
    public void onDestroy() 
	{
		try
		{
			// Initialises the session once more as the screen goes away; a failure here is only
			// printed, so super.onDestroy still runs.
			pedidoSessao.initSessionPedido();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    	super.onDestroy();    	
    }
	
	private void renderScreen()
	{
		try
		{
			textFormaPagamentoSelected.setText(pedidoSessao.getFormaPagamento());	
			// Shows the address as "endereco - bairro"; a null field prints as "null".
			pedidoEndereco.setText(endereco+" - "+bairro);
			
			// The label is cleared first, then each active option is added with ", " between
			// items; with only air conditioning and free trunk set it reads "Ar condicionado,
			// Porta malas livre", and with no option set it falls back to the sem_opcionais
			// string.
			textOpcionaisSelected.setText("");
			
			if(pedidoSessao.getAdaptacaoCadeirante())
			{
				textOpcionaisSelected.setText("Adaptação para cadeirante");
			}
			
			if(pedidoSessao.getArCondicionado())
			{
				textOpcionaisSelected.setText(textOpcionaisSelected.getText().toString()+(textOpcionaisSelected.getText().toString().isEmpty()
					  									? ""
					  									: ", ")+"Ar condicionado");
			}
			
			if(pedidoSessao.getPortaMalasLivre())
			{
				textOpcionaisSelected.setText(textOpcionaisSelected.getText().toString()+(textOpcionaisSelected.getText().toString().isEmpty()
									? ""
									: ", ")+"Porta malas livre");
			}

			if(textOpcionaisSelected.getText().toString().isEmpty())
			{
				textOpcionaisSelected.setText(getString(R.string.sem_opcionais));
			}			
		}
		catch(Exception e)
		{
			logErro.send(e.getMessage(), EfetuarPedido.class.getName(), Arrays.toString(e.getStackTrace()));
		}
	}	
	
	private class PedidoRequest extends GerarPedido
	{

		
		protected PedidoRequest(Context cxt)
		{
			super(cxt);
		}
		
		@Override
		protected void onPreExecute() 
		{
			// The loading indicator is shown before sending and is hidden in the finally block
			// below, whatever the outcome.
			loading.show();
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				JSONObject jsonObjectGlobal;
				
				jsonObjectGlobal = new JSONObject(result);
				
				// Expects a JSON object with a boolean "success"; on success "protocolo" is also
				// read for immediate orders, and on failure "message" is shown. A null or
				// malformed result throws into the catch.
				if(jsonObjectGlobal.getBoolean("success"))
				{
					if(!pedidoAgendado)
					{
						// The protocol and coordinates go into the session, and Procurando
						// receives the address parts, the typed number and the reference as
						// extras; the screen closes even if starting Procurando failed, because
						// that error is only logged.
						pedidoSessao.setProtocolo(jsonObjectGlobal.getString("protocolo"));
						pedidoSessao.setLatitude(latitude);
						pedidoSessao.setLongitude(longitude);
						
						try
						{
							Intent intent = new Intent(EfetuarPedido.this, Procurando.class);
							intent.putExtra("endereco",   endereco);
							intent.putExtra("numero",     pedidoEnderecoNumero.getText().toString());
							intent.putExtra("bairro",     bairro);
							intent.putExtra("cidade",     cidade);
							intent.putExtra("referencia", pedidoEnderecoReferencia.getText().toString());
							startActivity(intent);
						}
						catch(Exception e)
						{
							logErro.send(e.getMessage(), EfetuarPedido.class.getName(), Arrays.toString(e.getStackTrace()));
						}
						
						Toast.makeText(getApplicationContext(), "Pronto, agora é só esperar que rapidinho já encontraremos o seu táxi !", Toast.LENGTH_LONG).show();
						finish();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Pronto, seu pedido foi agendado com sucesso !", Toast.LENGTH_LONG).show();
						finish();						
					}
				}
				else
				{
					// A failed scheduled order closes the locked dialog and clears the flag, so
					// the next press of the order button sends an immediate order unless the
					// dialog is saved again.
					if(pedidoAgendado)
					{
						try
						{
							dialog_agendar.dismiss();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						pedidoAgendado = false;
					}
					Toast.makeText(getApplicationContext(), jsonObjectGlobal.getString("message"), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Same reset as for a failure reported by the server, followed by a generic
				// message.
				if(pedidoAgendado)
				{
					dialog_agendar.dismiss();
					pedidoAgendado = false;
				}
				Toast.makeText(getApplicationContext(), "Infelizmente não conseguimos gerar o seu pedido, tente novamente.", Toast.LENGTH_LONG).show();
			}
			finally
			{
				loading.hide();
			}
		}
	}
}
