/*
 * Writes a fixed value, optionally with %name% placeholders filled in, into a target path of a
 * flow pipeline. The constructor converts the value through the MapWmPathInfo target and records
 * its type and dimension. Each set call builds a RunTimeMapSet that clones the value and finds
 * placeholders through parseVars and processPath. It resolves them through substituteVars, against
 * the source document or the running package's global variables, and hands the result to
 * MapWmPathUtil.setData. An unresolved placeholder is kept as %name%; a missing global variable
 * also marks a given flow state done through setError.
 */
package com.wm.lang.flow;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Config;
import com.wm.util.GlobalVariables;
import com.wm.util.Values;

import java.util.Vector;

public class MapSet {
  /**
   * The value after mapPath.convertData; when null, set writes nothing.
   */
  Object data;
  /**
   * When true, placeholders are looked up as strings in the source document passed to set.
   */
  boolean variables;
  /**
   * When true, placeholders not resolved from the pipeline are looked up as global variables of
   * the running service's package.
   */
  boolean globalVariables;
  boolean overwrite;
  int dataType; //1: String, 2: IData, 3:Object (values)
  /**
   * 0 for a scalar, 1 for a one-dimensional array, 2 for String[][]; compared with the target
   * dimension in RunTimeMapSet.set.
   */
  int dataDim;

  MapWmPathInfo mapPath;
  /**
   * Built from mapPath; creates the parent containers when the path character is not 1.
   */
  MapPathProcessorIf pathProcessor;
  String targetName;
  int targetType;
  int targetDim;

  private static final String GLOBAL_VAR_THROW_EXCEPTION = "watt.server.globalVariables.throwServiceException";

  public MapSet(Object in_data, 
                boolean variables,
                boolean globalVariables,
                boolean overwrite,
                MapWmPathInfo mapPath) {
    this.mapPath = mapPath;
    this.variables = variables;
    this.globalVariables = globalVariables;
    this.overwrite = overwrite;
    // Conversion happens before init, so the type and dimension codes describe the converted value
    // rather than in_data.
    data = mapPath.convertData(in_data);
    targetName = mapPath.getDataName();
    targetType = mapPath.getDataType();
    targetDim = mapPath.getDataDimension();
    // Best-effort mode is set on mapPath before the factory call that receives it.
    mapPath.setBestEffort(true);
    this.pathProcessor = MapPathProcessorFactory.create(mapPath);
    init();
  }

  public MapSet(Object in_data, 
                boolean variables, 
                boolean overwrite, 
                MapWmPathInfo mapPath) {
    this(in_data, variables, false, overwrite, mapPath);
  }

  /**
   * Leaves both codes at 0 when data is null.
   */
  private void init() {
    if (data != null) {
        if (data instanceof String) {
            dataType = 1; dataDim = 0;
        }
        else if (data instanceof String[]) {
            dataType = 1; dataDim = 1;
        }
        else if (data instanceof String[][]) {
            dataType = 1; dataDim = 2;
        }
        else if (data instanceof IData) {
            dataType = 2; dataDim = 0;
        }
        else if (data instanceof IData[]) {
            dataType = 2; dataDim = 1;
        }
        else if (data instanceof Object[]) {
            dataType = 3; dataDim = 1;
        }
        else {
            dataType = 3; dataDim = 0;
        }
    }
  }
  
  /**
   * A fresh RunTimeMapSet per call keeps one call's clone and placeholder list apart from every
   * other call's.
   */
  public void set(IData pipeline, IData source, FlowState fs) throws Exception {
    RunTimeMapSet rt = new RunTimeMapSet();
    rt.set(pipeline, source, fs);
  }

  class RunTimeMapSet {
    Object clonedData;
    /**
     * For a String value, the alternating literal/path list from processPath. For containers, one
     * three-element entry per placeholder string: the holding String[] or IData, its Integer index
     * or WmPathItem key, and that string's processed list.
     */
    Object[] subList;

    public RunTimeMapSet() {
      // The clone is taken before the early returns, so set has a value to write even when
      // substitution is off.
      clonedData = MapUtil.cloneData(data);

      if (!variables && !globalVariables) return;
      if (data == null) return;
      if (data instanceof String) {
        // parseVars returns null when no complete placeholder exists; processPath then returns
        // null and subList stays null.
        String[] find = parseVars((String)clonedData);
        subList = processPath(find);
      }
      else {
        Vector vars = new Vector();
        if (clonedData instanceof String[])
          seekVariables(vars, (String[])clonedData);
        else if (clonedData instanceof String[][])
          seekVariables(vars, (String[][])clonedData);
        else if (clonedData instanceof IData)
          seekVariables(vars, (IData)clonedData);
        else if (clonedData instanceof IData[])
          seekVariables(vars, (IData[])clonedData);
        // subList stays null when no entry holds a placeholder, which substitute treats as nothing
        // to do.
        if (!vars.isEmpty())
          subList = vars.toArray(new Object[vars.size()]);
      }
    }

    /**
     * Placeholders resolve against the document given here, which set passes as source rather than
     * the target pipeline.
     */
    void substitute(IData pipeline, FlowState fs) {
      if (!variables && !globalVariables) return;
      if (subList == null || subList.length < 1) return;

      if (data instanceof String) {
        clonedData = substituteVariables(subList, pipeline, fs);
        if ((clonedData instanceof String) &&
            (((String)clonedData).length() != 0)) {
          String strClonedData = (String)clonedData;
          // If the result still starts and ends with '%', for example an unresolved placeholder
          // written back as %name%, and the stored text begins or ends with the fullwidth percent,
          // the stored text is kept instead.
          if ((strClonedData.charAt(0) == '%') 
                  && strClonedData.endsWith("%")
                  && (((String)data).startsWith("％") 
                      || ((String)data).endsWith("％")))
            clonedData = data;
        }
      }
      else if (data instanceof String[] ||
          data instanceof String[][] ||
          data instanceof IData ||
          data instanceof IData[]) {
        for (int i=0; i<subList.length; i++) {
          // Writes go into the container held in the entry, which was reached through clonedData,
          // so the clone is updated in place.
          Object[] vars = (Object[])subList[i];
          Object parent = vars[0];
          Object[] list = (Object [])vars[2];
          if (parent instanceof String[]) {
            String[] array = (String [])parent;
            array[((Integer)vars[1]).intValue()] = 
              substituteVariables(list, pipeline, fs);
          }
          else if (parent instanceof IData) {
            IDataWmPathProcessor.put((IData)parent, substituteVariables(list, pipeline, fs), (WmPathItem)vars[1], pipeline);
          }
        }
      }
    }

    private String substituteVariables(Object [] list, IData pipeline, FlowState fs) {
       return MapSet.substituteVars(list, pipeline, fs, MapSet.this.variables, MapSet.this.globalVariables);
    }

    public void set(IData pipeline, IData source, FlowState fs) throws Exception {
      if (mapPath == null || data == null)
        return;
      MapError mapError = MapError.create(pipeline);
      // Substitution must come before the writes below, since each of them copies clonedData.
      substitute(source, fs);
      // Path character 1 writes into the pipeline itself; 2 first builds the parent chain and
      // writes into its first element. Each write passes a further clone of clonedData.
      if (mapPath.getPathCharacter() == 1) {
        MapWmPathUtil.setData(pipeline, 
          MapUtil.cloneData(clonedData),
          dataDim, 
          mapPath.getDataProcessor(),
          overwrite, mapError, source);
      }
      else if (mapPath.getPathCharacter() == 2) {
        MapFlatData pathContainer = pathProcessor.createPathContainer(pipeline, null, source);
        IData[] parents = (IData[])pathContainer.getData();
        MapWmPathUtil.setData(parents[0], 
          MapUtil.cloneData(clonedData),
          dataDim, 
          mapPath.getDataProcessor(),
          overwrite, mapError, source);
      }
      else if (mapPath.getDataDimension() == dataDim) {
        // Otherwise sourceSize asks for size 1 at every path depth, and the value is wrapped in a
        // one-element array for the array form of setData.
        int[] sourceSize = new int[mapPath.getPathDepth()];
        for (int i=0; i<sourceSize.length; i++)
          sourceSize[i] = 1;
        MapFlatData pathContainer = pathProcessor.createPathContainer(pipeline, sourceSize, source);
        IData[] targetValues = (IData[])pathContainer.getData();
        Object[] obj = new Object[1];
        obj[0]= MapUtil.cloneData(clonedData);
        MapWmPathUtil.setData(targetValues,
          mapPath.getDataProcessor(),
          obj,
          overwrite, mapError, source);
      }
      else if (mapPath.getPathCharacter() == 0) {
        throw new RuntimeException("Data doesn't have the same type or dimension.");
      }
    }

    final void seekVariables(Vector varList, String[] list) {
      for (int i=0; i<list.length; i++) {
        String[] find = MapSet.parseVars(list[i]);
        if (find != null) {
          Object[] vars = new Object[3];
          vars[0] = list;
          // The index is autoboxed to Integer, which substitute casts back.
          vars[1] = i;
          vars[2] = processPath(find);
          varList.addElement(vars);
        }
      }
    }

    final void seekVariables(Vector varList, String[][] table) {
      for (int i=0; i<table.length; i++)
        seekVariables(varList, table[i]);
    }

    /**
     * Recurses into nested arrays and IData; a string inside a nested String[] is recorded against
     * that array, not against this IData.
     */
    final void seekVariables(Vector varList, IData value) {
      IDataCursor cursor = value.getCursor();
      int index = 0;
      while (cursor.next()) {
        Object data = cursor.getValue();
        if (data instanceof String) {
          String[] find = parseVars((String)data);
          if (find != null) {
            Object[] vars = new Object[3];
            vars[0] = value;
            // index counts every key visited, non-string values included, so it gives the key's
            // position within this IData.
            vars[1] = new WmPathItem(cursor.getKey(), null, index, -1, -1, 1, 0);
            ((WmPathItem)vars[1]).setPathType(1);
            vars[2] = processPath(find);
            varList.addElement(vars);
          }
        }
        else if (data instanceof String[]) seekVariables(varList, (String[])data);
        else if (data instanceof String[][]) seekVariables(varList, (String[][])data);
        else if (data instanceof IData) seekVariables(varList, (IData)data);
        else if (data instanceof IData[]) seekVariables(varList, (IData[])data);
        index++;
      }
      cursor.destroy();
    }

    final void seekVariables(Vector varList, IData[] data) {
      for (int i=0; i<data.length; i++)
        seekVariables(varList, data[i]);
    }

  }

  /**
   * Rebuilds text from the processPath list: even slots are literals, odd slots are MapWmPathInfo
   * paths read from pipeline. Only String values are inserted; anything else, including null, is
   * written back as %path%. For example ["a", x, "b"] with x = "1" gives "a1b".
   */
  public static String substituteVars(Object[] list, IData pipeline) {
    StringBuffer sb = new StringBuffer();
    // Rounding down to an even count keeps i+1 in range; an odd trailing literal is appended after
    // the loop.
    int length = list.length / 2 * 2;
    for (int i=0; i <length; i += 2) {
      sb.append((String)list[i]);
      MapWmPathInfo pathInfo = (MapWmPathInfo)list[i+1];
      Object obj = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
      if (obj instanceof String)
        sb.append((String)obj);
      else
        sb.append("%" + pathInfo.path + "%");
    }
    if (list.length / 2 * 2 != list.length)
      sb.append((String)list[list.length - 1]);
    return sb.toString();
  }

  /**
   * Rebuilds text the same way, but each placeholder tries the pipeline only when variables is
   * set, then global variables when globalVariables is set and no string was found.
   */
  public static String substituteVars(Object[] list, IData pipeline, 
      FlowState fs, boolean variables, boolean globalVariables) {
    StringBuffer sb = new StringBuffer();
    int length = list.length / 2 * 2;
    for (int i=0; i < length; i += 2) {
      sb.append((String)list[i]);
      boolean replaced = false;
      MapWmPathInfo pathInfo = (MapWmPathInfo)list[i+1];
      if (variables) {
        Object obj = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
        if (obj instanceof String) {
          sb.append((String)obj);
          replaced = true;
        }
      }
      // Global variables are looked up by the placeholder's path text within the package of the
      // running flow, or with a null package when none can be resolved.
      if (!replaced && globalVariables) {
        String packageName = getPackageNameToSubstituteGlobalVar(fs);
        String path = pathInfo.path;
        String value = GlobalVariables.getInstance().getDecryptedValue(packageName, path);
        if (value != null) {
          sb.append(value);
          replaced = true;
        }
        else if (null != fs) {
           String errorCode = FlowExceptionBundle.GLOBAL_VARIABLE_DOES_NOT_EXIST;
           setError(fs, errorCode, new Object[] { path });
        }
      }
      if (!replaced)
        sb.append("%" + pathInfo.path + "%");
    }
    if (length != list.length)
      sb.append((String)list[list.length - 1]);
    return sb.toString();        
  }
  
  // Resolves the package of the flow service currently executing, used to scope global variables.
  private static String getPackageNameToSubstituteGlobalVar(FlowState flowState) {
      // Returns null when there is no flow state, no current element, or a root that is not a
      // FlowRoot with a name.
      if (flowState != null) {
          FlowElement flowElement = flowState.current();
          if (null == flowElement) {
              return null;
          }

          FlowElement flowRoot = flowElement.getFlowRoot();
          if ((null != flowRoot) && (flowRoot instanceof FlowRoot)) {
              String serviceName = ((FlowRoot) flowRoot).getNSName();
              if (null != serviceName) {
                  NSService service = (NSService)flowState.getNamespace().getNode(NSName.create(serviceName));
                  return service.getPackage().getName();
              }
          }
      }

      return null;
  }
  
  /**
   * Helper to parse a given string and find the embedded variables.
   * @param  s string
   * @return String array containing the variables and non-variables,
   *         or null if no variables are found.
   */
  public static String[] parseVars(String s) {
    if (s != null && (s.indexOf('%') >= 0 || s.indexOf('\uff05') >= 0)) {
      int index = 0;
      int begin = -1;
      int end = -1;
      int last = 0;
      Vector tokens = new Vector();
      int tokenEnd = 0;

      do {
          begin = -1;
          while (begin < 0) {
              int single_percent = s.indexOf('%', index);
              int double_percent = s.indexOf('\uff05', index);

              // Takes whichever kind of percent comes first; begin stays -1 only when neither
              // occurs.
              if (((single_percent < double_percent) && (single_percent != -1)) || (double_percent == -1)) begin = single_percent;
              else if (((double_percent < single_percent) && (double_percent != -1)) || (single_percent == -1)) begin = double_percent;

              if (begin < 0) break;
              if (((begin + 1) < s.length()) &&
                ((s.charAt(begin + 1) == '%') || (s.charAt(begin + 1) == '\uff05'))) {
                index = begin + 2;
                begin = -1;
              }
            }
            if (begin < 0) break;
            // An opening percent as the last character cannot start a placeholder. Setting last to
            // the end makes the text after the previous placeholder, percent included, the
            // trailing literal: "%x%y%" gives ["", x, "y%"].
            if (begin + 1 >= s.length()) 
            {
            	last=s.length();
            	break;
            }
            end = -1;
            index = begin + 1;
            // Takes the nearest closing percent of either kind; without one, the rest of the
            // string becomes the trailing literal.
            while (end < 0) {
                end = s.indexOf('%', index);
                int wideEnd = s.indexOf('\uff05', index);
                if ((wideEnd >= 0) && ((end < 0) || (wideEnd < end))) end = wideEnd;
                if (end < 0) break;
            }
            if (end < 0) break;
            // An empty literal keeps names in odd slots when a placeholder opens the string or
            // follows another directly.
            if (begin == last) tokens.addElement(new String());
            else
            	tokens.addElement(s.substring(last, begin));
            tokens.addElement(s.substring(begin+1, end));
            index = end + 1;
            last = index;
            tokenEnd = index;
        }
        while (index < s.length());

        // Exactly one of these two branches adds the trailing literal whenever a placeholder was
        // found, since last never passes the string length.
        if ((last < s.length()) && (tokens.size() > 1))
        	tokens.addElement(s.substring(last));
        if ((last == s.length()) && (tokens.size() > 1)) {
        	tokens.addElement(s.substring(tokenEnd, last));
        }
        if (tokens.size() < 2) return null;

        return (String[])tokens.toArray(new String[tokens.size()]);
    }
    return null;
  }

  /**
   * Keeps literals in even slots and turns each odd-slot name into a MapWmPathInfo, giving the
   * list substituteVars expects; null or empty input gives null.
   */
  public static Object[] processPath(String [] list) {
    if (list == null || list.length < 1) return null;
    Object[] result = new Object[list.length];
    int length = list.length / 2 * 2;
    for (int i=0; i< length; i +=2) {
      result[i] = list[i];
      result[i+1] = MapWmPathInfo.create(list[i+1]);
    }
    if (list.length / 2 * 2 != list.length)
      result[result.length - 1] = list[list.length - 1];
    return result;
  }
  
  private static void setError(FlowState state, String errorCode, Object[] sub) {
	  
	  // The property is read on every call and defaults to false.
	  boolean throwServiceException = Config.getBooleanProperty(false,GLOBAL_VAR_THROW_EXCEPTION);
	  // With the property on, the flow state gets a ServiceException, also recorded as last error
	  // info under error and message.
	  if (throwServiceException) {
		  ServiceException missingGlobalVarException = new ServiceException(FlowExceptionBundle.class, errorCode, FlowExceptionBundle.GLOBAL_VARIABLE_DOES_NOT_EXIST, sub);
			IDataMap errInfo = new IDataMap();
			errInfo.put("error", missingGlobalVarException);
			errInfo.put("message", missingGlobalVarException.getLocalizedMessage());				
			state.setLastErrorInfo(errInfo.getIData());
			state.setError(missingGlobalVarException);			
	  } else {
		  // Otherwise the flow state gets a FlowExit from $flow carrying the error code and
		  // substitutions as localized exception info.
		  FlowExit exit = new FlowExit(new Values(new Object[][] { { "from", "$flow" }, {"signal", FlowExit.signalOptions[1] }}));
		  exit.setLocalizedExceptionInfo(errorCode, "", sub);
		  state.setExit(exit);	  
	  }
	  // Both branches mark the flow state done.
	  state.setDone(true);
  }
}
