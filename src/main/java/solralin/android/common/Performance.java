package solralin.android.common;

import android.os.Debug;

import java.io.File;
import java.text.DecimalFormat;

import solralin.android.Config;

public class Performance
{
    /**
     * Stays 0 unless the build is debuggable. That is harmless, because Log.print prints nothing
     * in that case.
     */
    private long startTime = 0;
    
    @SuppressWarnings("unused")
    public Performance()
    {
        if (Config.isDebuggable())
        {
            startTime = System.nanoTime();
        }
    }
    
    @SuppressWarnings("unused")
    public void refreshStartTime()
    {
        if (Config.isDebuggable())
        {
            startTime = System.nanoTime();
        }
    }
    
    @SuppressWarnings("unused")
    public void printElapsedTime(String title)
    {
        // Converts nanoseconds to milliseconds. For example, 2,500,000 ns prints as 2.5 ms.
        double totalTime = System.nanoTime() - startTime;
        Log.print(title + ": " + totalTime / 1000000 + " ms.");
    }

    /**
     * Muestra información sobre el estado y uso de las memorias del propio proceso, del sistema, etc.
     */
    @SuppressWarnings("unused")
    public static void printMemoryUsage()
    {
        if(Config.isDebuggable())
        {
            StringBuffer txt = new StringBuffer();
            txt.append("Available processors (cores): ").append(Runtime.getRuntime().availableProcessors()).append("\n");

            // Each value divides as double and keeps the fractions.
            Double allocated = (Debug.getNativeHeapAllocatedSize() / 1048576.0);
            Double available = (Debug.getNativeHeapSize() / 1048576.0);
            Double free      = (Debug.getNativeHeapFreeSize() / 1048576.0);

            //avoid to display float point weirdly
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            // Native Heap: memoria nativa reservada por el proceso
            txt.append("debug.heap native allocated :" + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)\n");

            // Same pattern as the native heap: every value keeps two decimals.
            allocated = (Runtime.getRuntime().totalMemory() / 1048576.0);
            available = (Runtime.getRuntime().maxMemory() / 1048576.0);
            free      = (Runtime.getRuntime().freeMemory() / 1048576.0);

            // Java Heap: memoria de la máquina virtual del proceso
            txt.append("debug.memory allocated      :" + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)\n");

            // Espacio de los sistemas de ficheros
            File[] roots = File.listRoots();
            for (File root : roots)
            {
                txt.append("File system root     :").append(root.getAbsolutePath()).append("\n");

                // getTotalSpace, getFreeSpace and getUsableSpace exist on File only from API 9.
                if(Compatibility.SDK_FROM_9)
                {
                    txt.append("Total space (MB)  :").append(root.getTotalSpace() / 1048576).append("\n");
                    txt.append("Free space (MB)   :").append(root.getFreeSpace() / 1048576).append("\n");
                    txt.append("Usable space (MB) :").append(root.getUsableSpace() / 1048576).append("\n");
                }
            }

            // Memoria del proceso
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);

            // getTotalPss and the dirty counters are in kilobytes. Integer division by 1024 gives
            // whole megabytes, so 3,000 kB prints as 2.00.
            Double pss = (double) (memoryInfo.getTotalPss() / 1024);
            Double privateDirty = (double) (memoryInfo.getTotalPrivateDirty() / 1024);
            Double shared = (double) (memoryInfo.getTotalSharedDirty() / 1024);
            txt.append("Memory: Pss=" + df.format(pss) + " MB, Private=" + df.format(privateDirty) + " MB, Shared=" + df.format(shared) + " MB");

            Log.print(txt.toString());
        }
    }
}
