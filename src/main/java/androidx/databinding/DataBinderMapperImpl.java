package androidx.databinding;

/**
 * The root mapper that DataBindingUtil instantiates by this name (normally generated): it hands
 * each data-binding layout to the app's mapper, which is loaded by name so that it may join the
 * build later. addMapper(String) takes the mapper's package: the library appends
 * ".DataBinderMapperImpl" to it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.galridex.learn.reader");
  }
}
