package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

class RegisterInputMap extends InputMap {
    static final long serialVersionUID = 3815273578857876716L;

    public RegisterInputMap(File keyStrokeMapPropertiesFile) throws IOException, IllegalArgumentException {
        this(new MyFile(keyStrokeMapPropertiesFile).loadProperties());
    }

    public RegisterInputMap(Map keyStrokeMap) throws IllegalArgumentException {
        reInitialize(keyStrokeMap);
    }

    /**
	Clears this map and inserts all key stroke/action key pairs of the given map. The keys in the Map must be 
	key stroke descriptions (as accepted by KeyStroke.getKeyStroke(String)), the values are the action keys;
	values that are no supported action keys are registered as product keys.
	@param keyStrokeMap - matches a unique key stroke description to an action key
	@throws IllegalArgumentException if one of the string descriptions does not correspond to a valid KeyStroke
	*/
    public void reInitialize(Map keyStrokeMap) throws IllegalArgumentException {
        clear();
        Iterator i = keyStrokeMap.keySet().iterator();
        //for each key stroke, register the according action
        while (i.hasNext()) {
            String s = (String) i.next();
            KeyStroke ks = KeyStroke.getKeyStroke(s);
            if (ks == null) {
                throw new IllegalArgumentException("not a valid KeyStroke: " + s);
            }
            String key = (String) keyStrokeMap.get(s);
            if (RegisterAction.isSupportedActionKey(key)) {
                put(ks, key);
            } else {
                put(ks, "product " + key);
            }//end if ...else
        }//end while
    }//end reInitialize(Map)

    /**
     * @return an array of Strings which correspond to the action keys 
     * registered on this map
     */
    public String[] getActionKeys() {
        KeyStroke[] keys = keys();
        if (keys == null) {
            return new String[0];
        }//end if, nothing bound
        String[] actionKeys = new String[keys.length];
        for (int i=0 ; i<keys.length ; i++) {
            String s = (String) get(keys[i]);
            if (s.startsWith("product ")) {
                s = s.substring("product ".length());
            }//end if
            actionKeys[i]=s;
        }//end for
        return actionKeys;
    }//end getActionKeys()
}//end class RegisterInputMap
