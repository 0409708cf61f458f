package amqo.tasktimercalendar.fragment.task;

import amqo.tasktimercalendar.PomoAnimatedLayout;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.dialog.TaskCreateDialogActivity;
import amqo.tasktimercalendar.fragment.task.dialog.TaskEditDialogActivity;
import amqo.tasktimercalendar.google.calendar.GoogleCalendarUtils;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.widget.WidgetUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public abstract class TaskUtils {

	// Listas
	static TaskAdapter task_adapter;	
	
	// Botones
	static TextView button_add;
	static ImageView button_delete;
	static ImageView button_edit;
	static ImageView button_recycle;	
	static Spinner filter_spinner;
	static CheckBox select_all_check;
	
	// Otros
	static View head_row = null;
	static View pomodoro_wanted = null;
	
	// Persistentes
	private static Activity activity;
	private static View container;
	
	public static void initTaskUtils(View in_container, Activity in_activity) {
		activity = in_activity;
		TaskUtilsDialog.initTaskDialogUtils(in_activity);
		TaskUtilsVersion.initTaskUtilsVersion(in_activity);
		TaskUtilsPersistence.initTaskUtilsPersistence(in_activity);
		container = in_container;
	    select_all_check = (CheckBox) container.findViewById(R.id.select_all_check);
	    button_recycle = (ImageView) container.findViewById(R.id.recycle_task_button);
	    select_all_check.setVisibility(View.GONE);
		button_recycle.setVisibility(View.GONE);
		// Filtro 2: marcar todas o ninguna, y reactivar las seleccionadas
		select_all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				for(int i = 0; i < task_adapter.getCount(); i++) {
					if(checked) task_adapter.addSelected(task_adapter.getItem(i));
					else task_adapter.removeSelected(task_adapter.getItem(i));
				}
				task_adapter.notifyDataSetChanged();
			}
		});
		button_recycle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(task_adapter.getSelectedTasks().size() == 0) {
					Toast.makeText(activity, activity.getResources().getString(R.string.delete_toast_no_selection), Toast.LENGTH_SHORT).show();
					return;
				}
				new AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.recycle_selected))
					.setPositiveButton(activity.getResources().getString(R.string.yes_recycle), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							for(Task task : task_adapter.getSelectedTasks()) {
								task.recycleTask();
								TaskUtilsPersistence.updateTask(task);
							}
							task_adapter.notifyChanged();
							// Como al borrar: sin tareas en el filtro 2 se pasa al 1
							if(task_adapter.getCount() == 0)
								filter_spinner.setSelection(1);
							checkPomodoroActivity();
						}
					})
					.setNegativeButton(activity.getResources().getString(R.string.no), null).create().show();
			}
		});
		// Información de no pomodoro
		pomodoro_wanted = container.findViewById(R.id.pomodoro_wanted);
		View pomodoro_wanted_image = pomodoro_wanted;
		if(TaskUtilsVersion.isXLargeScreen())
        	pomodoro_wanted_image = container.findViewById(R.id.pomodoro_wanted_image);
			pomodoro_wanted_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(TaskUtilsVersion.isBigScreen()) {
						TaskUtilsDialog.createAddTaskDialog();
					} else {
						Intent intent = new Intent(activity, TaskCreateDialogActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);		
					}
				}
			});
		// Cabecera de la lista (solo se muestra en pantallas muy grandes)
		if(TaskUtilsVersion.isXLargeScreen()) {
			head_row = container.findViewById(R.id.head_row);
			TextView date_cell = (TextView) head_row.findViewById(R.id.task_date);
	        date_cell.setText(activity.getResources().getString(R.string.date));
	        TextView text_cell = (TextView) head_row.findViewById(R.id.task_text);
	        TextView time_cell = (TextView) head_row.findViewById(R.id.task_time);
	        text_cell.setText(activity.getResources().getString(R.string.description));
	        time_cell.setText(activity.getResources().getString(R.string.time_dedicated));
		}
		// The historic data is updated before the list is read, so the adapter is built from
		// current persisted tasks.
		TaskUtilsPersistence.updateHistoric();
		initTaskList(false);
		// This relies on button_delete and button_edit having been set already through their
		// setters.
		if(task_adapter.getCount() == 0) { // Sin tareas
			button_delete.setVisibility(View.GONE);
			button_edit.setVisibility(View.GONE);
			if(filter_spinner != null)
				filter_spinner.setVisibility(View.GONE);
			// Filter 2 is the bulk-selection view. An empty list there does not mean there are no
			// tasks, so the "no pomodoro" hint stays hidden.
			if(task_adapter.getTasksFilter() != 2)
				pomodoro_wanted.setVisibility(View.VISIBLE);
			if(TaskUtilsVersion.isXLargeScreen()) {			
				head_row.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Stored references are kept if present. The arguments only fill them when the class has not
	 * been initialised yet.
	 */
	public static void refreshTaskUtils(View in_container, Activity in_activity) { 
		if(activity == null)
			activity = in_activity;
		if(container == null)
			container = in_container;
		initTaskList(true);
	}
	
	/* 
	 * Se usa para obtener el adaptador de la lista de tareas
	 * @return adaptador de la lista de tareas
	 */
	public static TaskAdapter getTaskAdapter() {
		return task_adapter;
	}
	
	
	/*
	* Se usa para mostrar la lista de tareas
	*/
	private static void initTaskList(boolean refresh) {
		// A refresh keeps the existing adapter and its state. The list is rebuilt only on the
		// first init or when no adapter exists yet.
		if(refresh == false || task_adapter == null) {
			ArrayList<Task> task_array_list = TaskUtilsPersistence.getTaskList();				
			task_adapter = new TaskAdapter(activity, R.layout.task_view, task_array_list, head_row);
			ListView task_list = (ListView) container.findViewById(R.id.list_view_id);
			task_list.setAdapter(task_adapter);
			// The timer code keeps its own reference to the adapter, so it must be updated every
			// time a new adapter is built.
			PomoTimerUtils.setTaskAdapter(task_adapter);
			task_list.setOnScrollListener(new AbsListView.OnScrollListener() {
	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	            }
	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            }           
			});	
			// Calendar tasks are merged into the new adapter right after it is created. This also
			// reapplies the visibility rules through checkPomodoroActivity().
			updateGoogleCalendarTasks();
		}
	}
	
	/*
	 * Se usa para refrescar las tareas de google calendar
	 */
	public static void updateGoogleCalendarTasks() {
		if(activity!= null) {
			ArrayList<Task> google_tasks = GoogleCalendarUtils.getGoogleCalendarTasks(activity);
			TaskUtilsPersistence.createTasksFromList(task_adapter, google_tasks, false);
		}
		checkPomodoroActivity();
	}
	
	/* 
	 * Se usa para actualizar una tarea determinada en la lista de tareas
	 * @param task nueva tarea completa
	 */
	public static void editTaskRow(Task task) {
		task_adapter.updateTaskView(task);
	}
	
	/*
	 * Se usa para añadir una nueva tarea a la vista
	 * @param task nueva tarea a añadir
	 */
	public static void addTaskView(Task task) {
		button_edit.setVisibility(View.VISIBLE); // Si se ha añadido una tarea, se permite editarlas
		button_delete.setVisibility(View.VISIBLE); 
		filter_spinner.setVisibility(View.VISIBLE);
		pomodoro_wanted.setVisibility(View.GONE);
		if(TaskUtilsVersion.isXLargeScreen()) {
			head_row.setVisibility(View.VISIBLE);
		}
		// The task goes into both the visible list and the full list, so it survives a later
		// filter change.
		task_adapter.add(task);
		task_adapter.add_all(task);
		task_adapter.notifyChanged();
	}
	
	/***** SETTERS BOTONES *****/
	
	/*
	 * Se usa para fijar el filtro de tareas
	 * @param completed_filter filtro seleccionado
	 * @param activity actividad
	 */
	public static void setCompletedFilter(Spinner completed_filter, Activity activity) {
		filter_spinner = completed_filter;
		ArrayAdapter<CharSequence> filter_adapter = ArrayAdapter.createFromResource(activity,
				R.array.completed_filter, android.R.layout.simple_spinner_item);
		filter_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filter_spinner.setAdapter(filter_adapter);
		filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(pos == 0) {
					task_adapter.setTasksFilter(0);
				} else if(pos == 1) {
					task_adapter.setTasksFilter(1);
				} else {
					// Entering the selection filter clears "select all". Outside a pomodoro, it
					// also saves the current task as last_task before the selection is reset.
					task_adapter.setTasksFilter(2);
					select_all_check.setChecked(false);
					if(PomoTimerUtils.isPomodoring() == false) { // Si no estoy pomodoreando
						Task active_task = getActiveTask();
						if(active_task != null)
							SetupPersistence.setValue(R.string.last_task, active_task.getId());
					}
				}
				// The radio selection is reset on every filter change, because the previous choice
				// may not be visible under the new filter.
				task_adapter.resetRadioList();
				checkPomodoroActivity();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/*
	 * Se usa para fijar el botón editar
	 * @param edit botón editar
	 */
	public static void setButtonEdit(ImageView edit) {
		button_edit = edit;
		button_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(TaskUtilsVersion.isBigScreen()) {
					TaskUtilsDialog.createEditTaskDialog();
				} else {
					// On small screens the edit screen needs a selected task. If every task is
					// done, the user is told why and the filter is switched to position 2, where
					// done tasks are listed.
					if(getActiveTask() == null) { // No hay tarea seleccionada
						String text;
						if(task_adapter.allTasksDone()) // Hay tareas pero están todas completadas
							text = activity.getResources().getString(R.string.toast_complete_filter);
						else
							text = activity.getResources().getString(R.string.delete_toast_no_selection);
						Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
						toast.show();
						if(task_adapter.allTasksDone())
							filter_spinner.setSelection(2);
					} else {
						Intent intent = new Intent(activity, TaskEditDialogActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);		
					}
				}
			}
		});
	}
	
	/*
	 * Se usa para fijar el botón eliminar
	 * @param delete botón eliminar
	 */
	public static void setButtonDelete(ImageView delete) {
		button_delete = delete;
		button_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Under filter 2 the delete button acts on the checked tasks, not on the single
				// active one.
				if(task_adapter.getTasksFilter() == 2) { // Eliminación masiva
					if(task_adapter.getSelectedTasks().size() > 0) { // Hay tareas seleccionadas
						TaskUtilsDialog.showConfirmDeleteDialog(true);
					} else {
						Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.delete_toast_no_selection), Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					final Task active_task = task_adapter.getActiveTask();
					if(active_task == null) { // No hay tarea seleccionada
						String text;
						if(task_adapter.allTasksDone()) // Hay tareas pero están todas completadas
							text = activity.getResources().getString(R.string.toast_complete_filter); 
						else
							text = activity.getResources().getString(R.string.delete_toast_no_selection);
						Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
						toast.show();
						if(task_adapter.allTasksDone())
							filter_spinner.setSelection(2);
					} else {
						final Task last_pomo_task = getLastPomoTask(false);		
						// The task being used by a running pomodoro cannot be deleted.
						if(active_task.equals(last_pomo_task) && PomoTimerUtils.isPomodoring()) { // Si está pomodoreando, no se puede borrar
							Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.delete_toast), Toast.LENGTH_SHORT);
							toast.show();
						} else {
							// Tasks imported from the calendar cannot be deleted here.
							if(active_task.isGoogleTask()) { // Si es una tarea de google calendar, no se puede borrar
								String text = activity.getResources().getString(R.string.delete_toast_google);
								Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
								toast.show();
							} else { // Todo correcto, se puede borrar
								TaskUtilsDialog.showConfirmDeleteDialog(false);
							}
						}
					}
				}
			}
		});	
	}
	
	/*
	 * Se usa para fijar el botón añadir
	 * @param add botón añadir
	 */
	public static void setButtonAdd(TextView add) {
		button_add = add;
		button_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(TaskUtilsVersion.isBigScreen()) {
					TaskUtilsDialog.createAddTaskDialog();
				} else {
					Intent intent = new Intent(activity, TaskCreateDialogActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);		
				}
			}
		});		
	}
	
	/***** FIN SETTERS *****/
	
	/* 
	 * Se usa para completar un pomodoro
	 * @param interrupted es interrumpido o no
	 * @param completed pomodoro completado o no
	 */
	public static void completePomodoro(boolean interrupted, boolean completed) {
		// Passing true reads the stored pomodoro task even if the timer has already stopped. By
		// the time completion is reported, isPomodoring() may be false, and the current selection
		// could be a different task.
		final Task last_task = getLastPomoTask(true);
		int time = SetupUtils.getPomodoroDurationMinutes();
		if(last_task != null) {
			if(completed) {
				task_adapter.completePomodoro(); // Actualiza el pomodoro en el adaptador
				if(last_task.isDone()) // Si la tarea se ha terminado de hacer
					last_task.setActive(false); // Se completa la tarea
				TaskUtilsPersistence.updateTask(last_task);
			}
			if(interrupted) { // Pomodoro interrumpido
				// For an interrupted pomodoro the logged time is the configured duration minus the
				// value from getLastPomodoroRealDuration(). For example, with a 25-minute setting
				// and a value of 10, the result is 15.
				time = SetupUtils.getPomodoroDurationMinutes() - PomoTimerUtils.getLastPomodoroRealDuration();
			}
			Pomodoro pomo = new Pomodoro(last_task.getId(), interrupted, completed, new Date(), time);
			CalendarUtils.createPomodoro(pomo); // Se crea el pomodoro en la base de datos interna
			// Se crea en Google Calendar si la tarea lo requiere
			boolean create_event = completed && ((last_task.getGoogleTask(true).length() != 0) || 
					(last_task.isGoogleTask() && SetupUtils.isImportSyncDefault()));
			if(create_event) 
				GoogleCalendarUtils.createGoogleEvent(activity, pomo);
			task_adapter.getActiveTask();
		}
		// The pomodoro task is released even when last_task is null, so a stale id never survives
		// a completion.
		releasePomoTask(); // Deshabilita last_task como última tarea usada en el pomodoro
		WidgetUtils.updateStatus(true);
	}
	
	/*
	 * Se usa para fijar la información de la tarea actual
	 */
	public static void setActiveTaskInfo(Activity activity) {
		if(activity != null) {
			TextView text_info_label = (TextView) activity.findViewById(R.id.text_info_label);
			TextView text_info = (TextView) activity.findViewById(R.id.text_info);
			PomoAnimatedLayout text_info_content = (PomoAnimatedLayout) activity.findViewById(R.id.text_content);
			Task last_task = getLastPomoTask(false);
			// The label is only filled when the layout contains the animated container. It is
			// hidden before the text is changed and shown afterwards.
			if(last_task != null && text_info_content != null) {
				text_info_content.hide();
	        	if(TaskUtilsVersion.isBigScreen())
	        		text_info_label.setText(activity.getResources().getString(R.string.working) + " ");
	        	else
	        		text_info_label.setText(activity.getResources().getString(R.string.working_short) + " ");
	        	text_info.setText(last_task.getDescription());
		        text_info.setTextColor(Color.RED);
		        text_info_content.show();
			} 
		}
	}
	
	/* 
	 * Se usa para comprobar si la aplicación puede pomodorear
	 */
	public static void checkPomodoroActivity() {
		// The header row exists only on extra-large screens and is shown only while the list has
		// rows.
		if(TaskUtilsVersion.isXLargeScreen() && task_adapter != null && head_row != null) {
			if(task_adapter.getCount() == 0) {
				head_row.setVisibility(View.GONE);
			} else {
				head_row.setVisibility(View.VISIBLE);
			}
		}
		if(task_adapter != null && filter_spinner != null && pomodoro_wanted != null) {
			// The "no pomodoro" hint appears only for an empty list outside filter 2. Outside a
			// pomodoro, an empty list also drops the stored pomodoro task.
			if(task_adapter.getCount() == 0 && 
					filter_spinner.getSelectedItemPosition() != 2) { // Sin tareas
				pomodoro_wanted.setVisibility(View.VISIBLE);
				if(PomoTimerUtils.isPomodoring() == false) // No está pomodoreando, se deja de usar la última tarea usada
					releasePomoTask();
			} else {
				pomodoro_wanted.setVisibility(View.GONE);
			}
		}
		if(task_adapter != null && select_all_check!= null && button_recycle != null) {
			if(task_adapter.getTasksFilter() == 2) {
				select_all_check.setVisibility(View.VISIBLE);
				button_recycle.setVisibility(View.VISIBLE);
			} else {
				select_all_check.setVisibility(View.GONE);
				button_recycle.setVisibility(View.GONE);
			}
		}
		boolean pomodoro_set = PomoTimerUtils.isPomodoring();
		boolean is_pomodoro_activity = SetupUtils.isPomodoroActivity();
		// This assumes activity has been set by init or refresh.
		TextView text_info_label = (TextView) activity.findViewById(R.id.text_info_label);
		TextView text_info = (TextView) activity.findViewById(R.id.text_info);
		// The status text is cleared only while no pomodoro runs, so the running task's label
		// stays visible.
		if(text_info_label != null && text_info != null &&
				pomodoro_set == false) { // No estoy pomodoreando
			text_info_label.setText("");
			text_info.setText("");
		} 
		// These rules are applied in order, and later ones override earlier ones. First, edit and
		// delete depend on there being rows. Then everything is hidden during a pomodoro outside
		// the pomodoro screen. Finally, filter 2 shows only delete.
		if(task_adapter != null && button_edit != null && button_delete != null && button_add != null) {
			button_add.setVisibility(View.VISIBLE);
			if(task_adapter.getCount() > 0) {
				button_edit.setVisibility(View.VISIBLE); 
				button_delete.setVisibility(View.VISIBLE);
			} else {
				button_edit.setVisibility(View.GONE); 
				button_delete.setVisibility(View.GONE);			
			}
			// A running pomodoro hides the task controls unless the pomodoro screen itself is
			// showing.
			if(pomodoro_set == true && is_pomodoro_activity == false) {
				button_edit.setVisibility(View.GONE); 
				button_delete.setVisibility(View.GONE);
				button_add.setVisibility(View.GONE);
			} 
			if(task_adapter.getTasksFilter() == 2) {
				button_edit.setVisibility(View.GONE); 
				button_add.setVisibility(View.GONE);	
				button_delete.setVisibility(View.VISIBLE); 
			}
			task_adapter.notifyChanged();
		} 		
	}	

	/* 
	 * Se usa para obtener la tarea activa
	 * @return tarea activa
	 */
	public static Task getActiveTask() {
		return task_adapter.getActiveTask();
	}
	
	/**
	 * Se usa para obtener la última tarea que usó el pomodoro
	 * @param complete true para usar la tarea guardada aunque no se esté pomodoreando
	 * @return última tarea que usó el pomodoro
	 */
	public static Task getLastPomoTask(boolean complete) {
		Task task;
		// Outside a pomodoro (and when complete is false) the current selection wins and is saved
		// as the pomodoro task, so the stored id follows the user's choice until a pomodoro
		// starts. During a pomodoro, the saved id is used so that changing the selection does not
		// move the running pomodoro to another task.
		if((PomoTimerUtils.isPomodoring() == false) && (complete == false)) {
			task = getLastActiveTask();
			if(task != null)
				SetupPersistence.setValue(R.string.last_pomo_task, task.getId());
		} else {
			int id = SetupPersistence.getValue(R.string.last_pomo_task, -1);
			// A stored -1 means the task was released, and a null adapter means there is no list
			// to look the id up in. In either case fall back to the active task and store it
			// again.
			if(id == -1 || task_adapter == null) {
				task = getLastActiveTask();
				if(task != null)
					SetupPersistence.setValue(R.string.last_pomo_task, task.getId());
			} else {
				// This may return null if the stored id no longer matches any task in the adapter.
				task = task_adapter.getTaskById(id);
			}
		}
		return task;
	}
	
	/**
	 * Se usa para obtener la última tarea activa
	 * @return última tarea activa
	 */
	public static Task getLastActiveTask() {
		// As a side effect, any active task found here is saved as last_task.
		Task last_task = null;
		if(task_adapter != null) {
			last_task = task_adapter.getActiveTask();
			if(last_task != null)
				SetupPersistence.setValue(R.string.last_task, last_task.getId());
		}
		return last_task;
	}
	
	/**
	 * Se usa para liberar la última tarea usada por pomodoro
	 */
	public static void releasePomoTask() {
		// -1 is the "no task" value that getLastPomoTask checks for.
		SetupPersistence.setValue(R.string.last_pomo_task, -1); 
	}
}
