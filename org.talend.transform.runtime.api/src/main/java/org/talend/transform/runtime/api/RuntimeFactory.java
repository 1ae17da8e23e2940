package org.talend.transform.runtime.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a runtime engine: the designer's when it is on the class path, else one that writes
 * sample data and holds execution properties (a program run with only this API, as the generated
 * sample programs are).
 */
public class RuntimeFactory
{
    public static RuntimeEngine createRuntime()
    {
        try
        {
            Class<?> c = Class.forName("com.valtano.transform.runtime.RuntimeFactoryInternal");
            return (RuntimeEngine)c.getMethod("createRuntime", Class.forName("com.valtano.base.AppEditor"), int.class)
                .invoke(null, null, 0);
        }
        catch (ClassNotFoundException ex)
        {
            return new RuntimeEngine()
            {
                public MapExecutionContext getMapExecutionContext()
                {
                    return new MapExecutionContext()
                    {
                        Map<String, Object> _props = new HashMap<>();

                        public Map<String, Object> getExecutionProperties()
                        {
                            return _props;
                        }

                        public void setExecutionProperties(Map<String, Object> properties)
                        {
                            _props = properties;
                        }
                    };
                }

                public void close()
                {
                    // nothing is held
                }
            };
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
