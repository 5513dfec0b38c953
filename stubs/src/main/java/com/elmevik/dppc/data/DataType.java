// Stand-in for the core library's DataType: how a container stores its values (CUSTOM: DataCargo YAML files).
package com.elmevik.dppc.data;

public enum DataType { CUSTOM }
