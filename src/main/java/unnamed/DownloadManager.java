/*
 * Queues download tasks and fetches them one at a time over HTTP into local files, keeping each
 * task's record in a numbered ".data" file under the "temp/" folder of tempRoot. The static block
 * creates that folder and reloads the saved records. If anything there fails, tempRoot becomes
 * null and no download ever starts. startNextDownload is polled repeatedly and runs one whole
 * download on the calling thread. pause, stopCurrent, cancelTask and removeTask end a running
 * download by clearing currentTask or enabled, which the read loop checks after each chunk. The
 * stream fields are shared and belong to whichever download is running, and closeStreams releases
 * them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class DownloadManager
{
  /**
   * The task list, and also the lock for every list operation; pickNextTask scans it in insertion
   * order.
   */
  private static Vector tasks = new Vector();

  /**
   * Number used for the next record file name "<id>.data"; loadTaskList raises it to the highest
   * numeric location it parses.
   */
  private static long nextTaskId = 0L;

  /**
   * Counts the polls made since the last stopCurrent; after a reset, calls one and two only move
   * it to 1 and 2, and the third call starts a download.
   */
  private static int delayCounter = 0;

  /**
   * Non-null only while a download runs; setting it to null from elsewhere ends the read loop
   * after the current chunk.
   */
  private static DownloadTask currentTask = null;

  private static boolean enabled = true;

  private static HttpConnection connection = null;
  private static InputStream inStream = null;
  private static OutputStream outStream = null;
  private static FileConnection dataFile = null;
  /**
   * Folder that holds "temp/"; null means storage is unavailable and downloading is off.
   */
  public static String tempRoot;

  static
  {
    String rootPath = FileManager.rootPath;
    tempRoot = rootPath;
    if (tempRoot != null)
      try {
        // The folder is created only when it is missing, so existing records survive a restart and
        // can be reloaded.
        if (!FileManager.exists(rootPath + "temp" + "/"))
          FileManager.createDirectory(tempRoot, "temp");
        loadTaskList();
      } catch (Exception e) {
        tempRoot = null;
      }
  }

  /**
   * Runs at most one download per call: it picks a task, resumes its partial file from the current
   * size, follows one redirect, and streams the body until the end or until it is stopped.
   */
  public static void startNextDownload()
  {
    if ((!enabled) || (tempRoot == null)) return;
    if (delayCounter < 2) {
      delayCounter += 1;
      if (delayCounter < 0) delayCounter = 0;
      return;
    }
    // A new task is picked only when no download is running; pickNextTask marks the task it
    // returns as state 1.
    if ((currentTask == null) && (
      (currentTask = pickNextTask()) != null) && (enabled)) {
      DownloadTask task = currentTask;
      // Releases anything a previous attempt left open before the shared fields are reused.
      closeStreams();
      String fileName = task.getFileName();
      try
      {
        connection = (HttpConnection)Connector.open(task.getUrl());
        System.out.println(".....................downloadUrl = " + task.getUrl());

        // On the first attempt the task gets a unique file renamed with a ".do" suffix. The task
        // is saved right away so that a restart resumes into the same file.
        if (task.getDoPath() == null) {
          dataFile = FileManager.createUniqueFile(tempRoot, fileName, 0);

          String name = dataFile.getName();
          dataFile.rename(name + ".do");
          task.setDoPath(tempRoot + name);
          saveTask(task);
        } else {
          dataFile = FileManager.openConnection(task.getDoPath());
        }
        long downloaded = 0L;

        if (dataFile != null) {
          downloaded = dataFile.fileSize();
        }
        else {
          // A file that can't be opened counts as a failed attempt.
          task.incrementRetry();
          return;
        }
        String contentLength;
        // Resume after the bytes already written to the local file.
        connection.setRequestProperty("Accept", "*/*");
        // Asks only for the missing bytes, e.g. 1500 bytes already on disk gives "bytes=1500-".
        connection.setRequestProperty("RANGE", "bytes=" + downloaded + "-");
        System.out.println("................................befor get code.....................");
        int responseCode = connection.getResponseCode();

        // getResponseCode can block, so a pause made meanwhile is checked again before any
        // writing.
        if ((currentTask == null) || (!enabled)) return;

        System.out.println("................................code = " + responseCode);

        if ((responseCode == 200) || (responseCode == 206) || (responseCode == 302))
        {
          // Only one redirect is followed, with the same range. A second 302 counts as a retry,
          // and a 416 on a task that already has a file finishes the task.
          if (responseCode == 302) {
            String newUrl = connection.getHeaderField("Location");
            System.out.println("................newUrl = " + newUrl);
            connection.close();

            connection = (HttpConnection)Connector.open(newUrl);
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("RANGE", "bytes=" + downloaded + "-");
            int redirectCode = connection.getResponseCode();
            System.out.println("................................rspCode302 = " + redirectCode);

            if ((redirectCode != 200) && (redirectCode != 206)) {
              if ((redirectCode == 416) && (task.getDoPath() != null)) {
                discardTask(task);
              }
              else {
                task.incrementRetry();
              }

              return;
            }
          }

          System.out.println("................................after get code.....................");
          contentLength = connection.getHeaderField("Content-Length");

          if ((currentTask == null) || (!enabled)) return;
          String contentType = connection.getHeaderField("Content-Type");
          System.out.println(fileName);
          System.out.println("dfile.total length = " + task.getTimestamp());
          System.out.println("downloaded length = " + downloaded);
          System.out.println("new length = " + contentLength);
          System.out.println(contentType);

          // A missing Content-Length makes parseLong throw, and the catch below turns that into a
          // retry.
          long totalLength = Long.parseLong(contentLength);

          // A 200 reply carries the whole body, so any partial content is dropped first.
          if ((connection.getResponseCode() == 200) && (downloaded > 0L)) {
            dataFile.truncate(0L);
            downloaded = 0L;
          }
          // The content length is stored once, on a task's first fresh start, and is not
          // overwritten by later partial replies.
          if ((downloaded == 0L) && (task.getTimestamp() == 0L)) {
            task.setTimestamp(totalLength);
            saveTask(task);
          }

          // Writing starts at the current offset so the new bytes append to the partial file.
          outStream = dataFile.openOutputStream(downloaded);
          inStream = connection.openInputStream();

          byte[] buffer = new byte[64];
          int read = 0;

          do {
            // End of stream completes the task: discardTask renames the file and deletes the
            // record.
            if ((read = inStream.read(buffer)) == -1) {
              System.out.println("dataFile.fileSize() = " + dataFile.fileSize());

              discardTask(task);
              break;
            }
            outStream.write(buffer, 0, read);
            task.totalSize += read;
          } while ((currentTask != null) && (enabled));
        }
        else {
          if ((responseCode == 416) && (task.getDoPath() != null)) {
            discardTask(task);
          } else {
            task.incrementRetry();
          }
        }
      } catch (Exception e) {
        // A failure counts as a retry only if the download wasn't stopped on purpose.
        if (currentTask != null)
          task.incrementRetry();
        e.printStackTrace();
      } finally {
        // Always clears currentTask so the next poll can pick a task.
        closeStreams();
        currentTask = null;
      }
    }
  }

  /**
   * Turning enabled off makes startNextDownload return at once until resume is called.
   */
  public static void pause()
  {
    enabled = false;
    stopCurrent();
  }

  public static void resume() {
    enabled = true;
  }

  /**
   * The running task gets state 2 and its streams are closed, which breaks its read loop. The
   * delay counter is reset, so two more polls pass before the next start.
   */
  public static void stopCurrent() {
    if (currentTask != null) {
      currentTask.setState((byte)2);

      currentTask = null;

      closeStreams();
    }

    delayCounter = 0;
  }

  /**
   * At most 32 tasks. The record is written before the task joins the list, so saveTask assigns
   * its ".data" path first.
   */
  public static void addTask(DownloadTask task, boolean flag1, boolean flag2) throws AppException
  {
    synchronized (tasks) {
      if (tasks.size() >= 32) {
        throw new AppException("无法添加任务！下载列表最多只能有 32 个任务");
      }
      saveTask(task);
      tasks.addElement(task);
    }
  }

  /**
   * Returns a copy made under the lock, or null rather than an empty array when there are no
   * tasks.
   */
  public static DownloadTask[] getTasks() {
    synchronized (tasks) {
      DownloadTask[] result = null;

      if (tasks.size() > 0) {
        result = new DownloadTask[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
          result[i] = ((DownloadTask)tasks.elementAt(i));
        }
      }
      return result;
    }
  }

  /**
   * Returns the first task whose state is neither 3 nor 4, so paused tasks (state 2) are also
   * picked, and marks it state 1.
   */
  private static DownloadTask pickNextTask()
  {
    synchronized (tasks) {
      if (tasks.size() > 0) {
        for (int j = 0; j < tasks.size(); j++) {
          DownloadTask task = (DownloadTask)tasks.elementAt(j);
          byte state = task.getState();
          if ((state != 3) && (state != 4))
          {
            task.setState((byte)1);
            return task;
          }
        }
      }
    }
    return null;
  }

  private static void closeStreams() {
    try {
      if (outStream != null) {
        outStream.close();
        outStream = null;
      }
      if (dataFile != null) {
        dataFile.close();
        dataFile = null;
      }
      if (inStream != null) {
        inStream.close();
        inStream = null;
      }
      if (connection != null) {
        connection.close();
        connection = null;
      } } catch (Exception e) {
    }
  }

  // Finishes a download: strips the ".do" suffix from the file and drops the task record.
  private static void discardTask(DownloadTask task) {
    // Closes the output stream and file when they are open; any exception only adds a retry.
    try {
      if (outStream != null) {
        outStream.close();
        outStream = null;
      }
      if (dataFile != null) {
        dataFile.close();
        dataFile = null;
      }

      String finalName = null;

      String doPath = task.getDoPath();
      if (doPath != null) {
        // The name runs from after the last slash to the last dot, e.g. "root/song.mp3.do" gives
        // "song.mp3".
        int slash = doPath.lastIndexOf('/');
        int dot = doPath.lastIndexOf('.');
        finalName = doPath.substring(slash + 1, dot);
      }

      FileManager.rename(task.getDoPath(), finalName);

      FileManager.deleteFile(task.getDataPath());

      synchronized (tasks) {
        tasks.removeElement(task);
      }
    } catch (Exception e) {
      e.printStackTrace();
      task.incrementRetry();
    }
    // Clearing currentTask also ends the read loop in startNextDownload.
    currentTask = null;
  }

  /**
   * The first save gives the task the next id and creates "<id>.data". Later saves write into the
   * existing file. Errors are only printed.
   */
  public static void saveTask(DownloadTask task) {
    FileConnection file = null;
    OutputStream out = null;
    try {
      if (task.getDataPath() == null) {
        nextTaskId += 1L;

        file = FileManager.createFile(tempRoot + "temp" + "/", nextTaskId + ".data");

        task.setDataPath(tempRoot + "temp" + "/" + nextTaskId + ".data");
      }
      else {
        file = FileManager.openExisting(task.getDataPath());
      }

      out = file.openOutputStream();
      out.write(task.serialize());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (file != null) file.close();
        if (out != null) out.close(); } catch (Exception ignored) {
      }
    }
  }

  /**
   * Each ".data" file in the folder is deserialized and goes through addTask, so the 32-task limit
   * applies and every record is written again. The task's data path is corrected when the file's
   * real location differs.
   */
  private static void loadTaskList() {
    System.out.println(".....................loadDownloadList()");
    synchronized (tasks) {
      PathNode[] nodes = FileManager.listFiles(new PathNode(tempRoot + "temp" + "/", null), (byte)2);
      if (nodes != null)
      {
        for (int j = 0; j < nodes.length; j++)
        {
          if (nodes[j].getDirPath().endsWith(".data")) {
            FileConnection file = null;
            DataInputStream in = null;
            try {
              file = FileManager.openConnection(nodes[j].getFullPath());
              in = file.openDataInputStream();
              DownloadTask task = DownloadTask.deserialize(in);

              if (!task.getDataPath().equals(nodes[j].getFullPath())) {
                task.setDataPath(nodes[j].getFullPath());
              }
              // A task past the limit throws AppException and is only printed, so it is not
              // loaded.
              addTask(task, false, true);
              String id = nodes[j].getLocation();
              try {
                long value = Long.parseLong(id);
                if (value > nextTaskId)
                  nextTaskId = value;
              } catch (Exception parseError) {
                parseError.printStackTrace();
              }
            } catch (AppException appError) {
              appError.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              try {
                if (file != null) file.close();
                if (in != null) in.close(); } catch (Exception ignored) {
              }
            }
          }
        }
      }
    }
  }

  /**
   * Changes only tasks that are neither running (1) nor paused (2): it clears their retry count,
   * sets state 2 and saves them.
   */
  public static void pauseTask(DownloadTask task) {
    synchronized (tasks) {
      if ((task.getState() != 1) && (task.getState() != 2))
      {
        task.resetRetry(0);
        task.setState((byte)2);
        saveTask(task);
      }
    }
  }

  /**
   * Only running or paused tasks are cancelled. A running one is stopped first, and state 3 keeps
   * pickNextTask from choosing it again.
   */
  public static void cancelTask(DownloadTask task) {
    synchronized (tasks) {
      if ((task.getState() == 1) || (task.getState() == 2))
      {
        if (task.getState() == 1)
          stopCurrent();
        task.setState((byte)3);
        saveTask(task);
      }
    }
  }

  public static void pauseAll() {
    synchronized (tasks) {
      if (tasks.size() > 0) {
        for (int i = 0; i < tasks.size(); i++)
          pauseTask((DownloadTask)tasks.elementAt(i));
      }
    }
  }

  public static void cancelAll() {
    synchronized (tasks) {
      if (tasks.size() > 0)
        for (int i = 0; i < tasks.size(); i++)
          cancelTask((DownloadTask)tasks.elementAt(i));
    }
  }

  /**
   * The partial file and the record are deleted in separate try blocks, so a failure in either
   * still removes the task from the list.
   */
  public static void removeTask(DownloadTask task)
  {
    synchronized (tasks) {
      if (task.getState() == 1) {
        stopCurrent();
      }
      try
      {
        if ((task.getDoPath() != null) && 
          (FileManager.exists(task.getDoPath()))) {
          FileManager.deleteFile(task.getDoPath());
        }

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try {
        FileManager.deleteFile(task.getDataPath());
      } catch (Exception e) {
        e.printStackTrace();
      }
      tasks.removeElement(task);
    }
  }

  public static void clearAll() {
    synchronized (tasks) {
      cancelAll();
      enabled = false;
      stopCurrent();

      // Removing inside the for loop shifts later tasks down and skips every other one. With A, B,
      // C the first pass removes A and C, so the while loop repeats until the list is empty.
      while (tasks.size() > 0) {
        for (int i = 0; i < tasks.size(); i++) {
          removeTask((DownloadTask)tasks.elementAt(i));
        }
      }
    }
    // Downloading is turned back on once the list is empty.
    enabled = true;
  }
}
