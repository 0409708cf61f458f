package amqo.tasktimercalendar.fragment.task;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.persistence.DatabaseHelper;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * TaskUtilsPersistence
 * Task management and persistence
 */
public abstract class TaskUtilsPersistence {

	// Activity
	private static Activity activity;
	// Persistence
	private static DatabaseHelper databaseHelper = null;
	private static RuntimeExceptionDao<Task, Integer> taskDao;
	private static RuntimeExceptionDao<Pomodoro, Integer> pomodoroDao;
	
	/*
	 * Init Persistence!
	 */
	public static void initTaskUtilsPersistence(Activity in_activity){
		activity = in_activity;
		taskDao = getHelper().getTaskRuntimeDao();
		pomodoroDao = getHelper().getPomodoreRuntimeDao();
	}
	
	/*
	 * Update Historic Objects
	 */
	public static void updateHistoric(){
		
		// Check for history option
		int history = SetupPersistence.getValue(R.string.last_historic, 0);
		if(history > 0){
			
			// Get date - history weeks for all historic data
			Calendar cal = Calendar.getInstance();
			// history counts weeks; for example 3 gives a cutoff 21 days before now.
			cal.add(Calendar.DAY_OF_MONTH, - (history * 7));
			Date date = cal.getTime();

			// Remove old pomodoros
			try {
				if(getPomodoroDao() != null){
					PreparedQuery<Pomodoro> query_pomodoro;
					// Pomodoros older than the cutoff are deleted one at a time.
					query_pomodoro = pomodoroDao.queryBuilder().where().lt("date", date).prepare();
					List<Pomodoro> list_pomodoro = pomodoroDao.query(query_pomodoro);
				    for(Pomodoro pomo : list_pomodoro){
						pomodoroDao.delete(pomo);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Remove deleted Tasks without pomodoros
			try {
				if(getTaskDao() != null){
					PreparedQuery<Task> query_task;
					query_task = taskDao.queryBuilder().where().eq("deleted", true).prepare();
					List<Task> list = taskDao.query(query_task);
					for(Task task : list){
						if(getPomodoroDao() != null){
							int id = task.getId();
							PreparedQuery<Pomodoro> query_pomodoro;
							// A deleted task is purged only when no pomodoro still refers to its
							// id, so the pomodoro history keeps its task.
							query_pomodoro = pomodoroDao.queryBuilder().where().eq("task_id", id).prepare();
							List<Pomodoro> list_pomodoro = pomodoroDao.query(query_pomodoro);
						    if(list_pomodoro.isEmpty()){
								taskDao.delete(task);
							}
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Create tasks from a tasks list
	 * It's for import google tasks
	 */
	public static void createTasksFromList(TaskAdapter task_adapter, List<Task> in_list, boolean with_date){

		ArrayList<Integer> status_array = new ArrayList<Integer>();
		// Import task
		int number = 0;
		for(Task task : in_list){
			if(task.getDescription() != null && task.getNormalDate() != null){
				// Task values
				String description = task.getDescription();
				Date task_date = task.getNormalDate();
				// The date string must use the same "dd / MM / yyyy" format as the stored date
				// column, or the date match fails.
				String date_format = DateFormat.format("dd / MM / yyyy", task_date).toString();
				// Search into DB
				try {
					if(getTaskDao() != null){
						// Filter
						PreparedQuery<Task> query;
						SelectArg arg_description = new SelectArg();
						SelectArg arg_date = new SelectArg();
						// When with_date is false the date argument is set but not used, and matching
						// is by description alone.
						if(!with_date)
							// Without dates
							query = taskDao.queryBuilder().where().eq("description", arg_description).and().eq("deleted", false).prepare();
						else
							// With google dates
							query = taskDao.queryBuilder().where().eq("description", arg_description).and().eq("deleted", false).and().eq("date", arg_date).prepare();

						// Get values for the query
						arg_description.setValue(description);
						arg_date.setValue(date_format);

						// Check if task exists...(before create without date...!)
						List<Task> task_list = taskDao.query(query);
						// A task is imported only when no undeleted task matches; number counts
						// only the new tasks, and the toast and refresh happen only if it is above
						// 0.
						if(task_list.isEmpty()){
							createTask(task);
							task_adapter.add(task);
							task_adapter.add_all(task);
							number++;
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(number > 0){
			// Publish changes
			String number_string = Integer.valueOf(number).toString();
			Toast toast = Toast.makeText(activity, number_string + " " + activity.getResources().getString(R.string.import_tasks_toast), Toast.LENGTH_SHORT);
			toast.show();
			task_adapter.notifyChanged();
		}
	}
	
	/*
	 * Get task by ID
	 */
	public static Task getTaskById(int task_id){

		Task task = null;
		try {
			if(getTaskDao() != null){
				// Filter
				PreparedQuery<Task> query;
				query = taskDao.queryBuilder().where().eq("_id", task_id).prepare();
				// Get task
				List<Task> list = taskDao.query(query);
				if(list.size() > 0)
					task = list.get(0);
				else
					task = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return task;
	}

	/*
	 * Get array list for the Tasks
	 */
	protected static ArrayList<Task> getTaskList(){

		// Array
		ArrayList<Task> task_array_list = new ArrayList<Task>();
		// All tasks
		List<Task> list = new ArrayList<Task>();
		// Get Tasks from DB
		try {
			if(getTaskDao() != null){
				PreparedQuery<Task> query;
				query = taskDao.queryBuilder().where().eq("deleted", false).prepare();
				list = taskDao.query(query);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Create tasks
		for(Task task : list){
			// Reading the list also persists the deleted flag on expired Google tasks;
			// getNormalDate must not be null here.
			if(task.isGoogleTask()){
				// Checking the date
				Date date = task.getNormalDate();
				Date today = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				// The cutoff is 23:59:59 of yesterday, so Google tasks dated today or later stay
				// and older ones are marked deleted.
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				today = calendar.getTime();
				// Compare task date with today date
				if(date.before(today)){
					task.setDeleted(true);
					updateTask(task);
				}
				else{
					// Normal task! Add to adapter
					task_array_list.add(task);
				}
			}
			else{
				// Normal task! Add to adapter
				task_array_list.add(task);
			}
		}
		
		return task_array_list;
	}

	/*
	 * Create a task
	 */
	public static void createTask(Task task){

		if(getTaskDao() != null){
			taskDao.create(task);
		}
	}

	/*
	 * Update a task
	 */
	public static void updateTask(Task task){

		if(getTaskDao() != null){
			taskDao.update(task);
		}
	}
	
	/*
	 * Database Helper
	 */
	private static DatabaseHelper getHelper()  
	{  
	    if (databaseHelper == null)  
	    {
	    	// The helper is opened once and reused; releaseHelper clears it so the next call opens
	    	// it again.
	    	databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);  
	    }  
	    
	    return databaseHelper;
	}
	
	/*
	 * Tasks Dao
	 */
	private static RuntimeExceptionDao<Task, Integer> getTaskDao() {

		if(taskDao == null){
			taskDao = getHelper().getTaskRuntimeDao();
		}

		return taskDao; 		
	}
	
	/*
	 * PomoDo Dao
	 */
	private static RuntimeExceptionDao<Pomodoro, Integer> getPomodoroDao() {
		
		if(pomodoroDao == null){
			pomodoroDao = getHelper().getPomodoreRuntimeDao();
		}

		return pomodoroDao; 		
	}
	
	/*
	 * Release Database 
	 */
	public static void releaseHelper(){
		if (databaseHelper != null) 
	    {  
			OpenHelperManager.releaseHelper();  
	        // Nulling the field lets getHelper open a new helper after a release, but the cached
	        // DAOs are not cleared.
	        databaseHelper = null;  
	    }
	}

}
