package androidx.databinding;

/**
 * The root mapper that DataBindingUtil instantiates by this name (normally generated): it hands
 * each data-binding layout to the app's mapper, which is loaded by name so that it may join the
 * build later.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.galridex.learn.reader.DataBinderMapperImpl");
  }
}
