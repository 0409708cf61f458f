package amqo.tasktimercalendar.fragment.task;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.view.TaskView;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * TaskAdapter
 * Rows of the task list: the adapter holds the listed tasks (filter of the completed_filter spinner:
 * 0 pending, 1 all, 2 completed with selection) and keeps every task in tasks_all
 */
public class TaskAdapter extends ArrayAdapter<Task> {

	// Activity
	private Activity activity;
	// Todas las tareas, sin filtrar
	private ArrayList<Task> tasks_all;
	// Tareas seleccionadas (filtro 2)
	private ArrayList<Task> selected_tasks = new ArrayList<Task>();
	// Filas por id de tarea; se rehacen en notifyChanged para que el desplegable no quede viejo
	private SparseArray<TaskView> views = new SparseArray<TaskView>();
	// Filtro
	private int tasks_filter = 0;

	/*
	 * La cabecera (head_row) la muestra u oculta TaskUtils
	 */
	public TaskAdapter(Activity in_activity, int layout, ArrayList<Task> tasks, View head_row) {
		// The adapter starts on a list of its own that notifyChanged fills from tasks_all, so
		// tasks_all stays unfiltered. The caller's list is kept, so both see the same changes.
		super(in_activity, layout, new ArrayList<Task>());
		activity = in_activity;
		tasks_all = tasks;
		notifyChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Task task = getItem(position);
		// convertView is not used; one row is kept per task id until notifyChanged clears them.
		TaskView view = views.get(task.getId());
		if(view == null) {
			view = new TaskView(activity);
			views.put(task.getId(), view);
		}
		// Set on every call, so a kept row shows the current task.
		view.setTask(task, this);
		if(tasks_filter == 2) { // Selección: sin radio, con check
			view.setEnabled(false, View.GONE);
			view.setEnabledSelection(true);
			// contains uses Task.equals, which compares content.
			view.setSelected(selected_tasks.contains(task));
		} else { // Las tareas completadas no se pueden activar
			view.setEnabled(!task.isDone(), task.isDone() ? View.INVISIBLE : View.VISIBLE);
		}
		return view;
	}

	/*
	 * Se usa para volver a filtrar la lista y redibujar las filas
	 */
	public void notifyChanged() {
		// Off while the list is rebuilt, so clear and add do not each redraw; one
		// notifyDataSetChanged follows.
		setNotifyOnChange(false);
		clear();
		for(Task task : tasks_all) {
			// Filter 1 lists all; otherwise 0 lists tasks not done and 2 the done ones.
			if(tasks_filter == 1 || (tasks_filter == 2) == task.isDone())
				add(task);
		}
		setNotifyOnChange(true);
		// La selección solo guarda tareas listadas
		for(Task task : getSelectedTasks()) {
			if(getPosition(task) < 0)
				selected_tasks.remove(task);
		}
		views.clear();
		notifyDataSetChanged();
	}

	public int getTasksFilter() {
		return tasks_filter;
	}

	public void setTasksFilter(int filter) {
		tasks_filter = filter;
		// A new filter starts with an empty selection.
		selected_tasks.clear();
		notifyChanged();
	}

	/*
	 * Añade a la lista de todas las tareas
	 */
	public void add_all(Task task) {
		// Not listed until the next notifyChanged.
		tasks_all.add(task);
	}

	/*
	 * Quita de la lista de todas las tareas (y de la selección); por id, pues Task.equals compara
	 * el contenido
	 */
	public void remove_all(Task task) {
		for(int i = 0; i < tasks_all.size(); i++) {
			if(tasks_all.get(i).getId() == task.getId())
				tasks_all.remove(i--);
		}
		selected_tasks.remove(task);
	}

	public List<Task> getTasks() {
		// The unfiltered list itself, not a copy.
		return tasks_all;
	}

	/*
	 * Copia: quien la recorre puede borrar tareas
	 */
	public List<Task> getSelectedTasks() {
		return new ArrayList<Task>(selected_tasks);
	}

	public void addSelected(Task task) {
		// No duplicates, by equals.
		if(!selected_tasks.contains(task))
			selected_tasks.add(task);
	}

	public void removeSelected(Task task) {
		selected_tasks.remove(task);
	}

	/*
	 * Filas que entran o salen del modo selección: ya se guardan por id en getView, y la selección
	 * es la de selected_tasks
	 */
	public void addTaskView(TaskView view) {
	}

	public void removeTaskView(TaskView view) {
	}

	public Task getTaskById(int id) {
		for(Task task : tasks_all) {
			if(task.getId() == id)
				return task;
		}
		return null;
	}

	public TaskView getTaskViewById(int id) {
		return views.get(id);
	}

	/*
	 * Se usa para obtener la tarea activa (la del radio marcado)
	 */
	public Task getActiveTask() {
		// The first active task in list order; null when there is none.
		for(Task task : tasks_all) {
			if(task.isActive())
				return task;
		}
		return null;
	}

	/*
	 * Hay tareas y todas están completadas
	 */
	public boolean allTasksDone() {
		for(Task task : tasks_all) {
			if(!task.isDone())
				return false;
		}
		// An empty list gives false.
		return tasks_all.size() > 0;
	}

	/*
	 * Se usa para activar la tarea de una fila; solo una tarea queda activa
	 */
	public void activateTask(TaskView view) {
		Task active = getActiveTask();
		if(active != null) {
			active.setActive(false);
			TaskUtilsPersistence.updateTask(active);
		}
		view.getTask().setActive(true);
		TaskUtilsPersistence.updateTask(view.getTask());
		// Fuera de un pomodoro la tarea activa pasa a ser la del pomodoro
		TaskUtils.getLastPomoTask(false);
	}

	/*
	 * Se usa para dejar los radios como las tareas: una activa que no se lista deja de estarlo, y sin
	 * activa fuera del filtro 2 vuelve la última tarea usada (last_task)
	 */
	public void resetRadioList() {
		Task active = getActiveTask();
		if(active != null && getPosition(active) < 0) {
			active.setActive(false);
			TaskUtilsPersistence.updateTask(active);
		} else if(active == null && tasks_filter != 2) {
			// -1 when no last task is stored; getTaskById then gives null.
			Task last = getTaskById(SetupPersistence.getValue(R.string.last_task, -1));
			// A done task is never made active again.
			if(last != null && !last.isDone()) {
				last.setActive(true);
				TaskUtilsPersistence.updateTask(last);
			}
		}
		// Only redraws; the listed tasks stay as they are.
		notifyDataSetChanged();
	}

	/*
	 * Se usa para sumar el pomodoro acabado a su tarea (TaskUtils la guarda)
	 */
	public void completePomodoro() {
		Task task = TaskUtils.getLastPomoTask(true);
		// Nothing changes when no task comes back.
		if(task != null) {
			task.completePomodoro();
			updateTaskView(task);
		}
	}

	/*
	 * Se usa para cambiar una tarea por su versión editada
	 */
	public void updateTaskView(Task task) {
		for(int i = 0; i < tasks_all.size(); i++) {
			if(tasks_all.get(i).getId() == task.getId())
				tasks_all.set(i, task);
		}
		notifyChanged();
	}
}
