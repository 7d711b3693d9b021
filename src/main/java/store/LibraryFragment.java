package store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.fragments.MyCoursesFragment;

import app.databinding.FragmentLibraryBinding;

/**
 * The library tab, where the learner's courses are kept (MyCoursesFragment).
 */
public class LibraryFragment extends Fragment {

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return FragmentLibraryBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.library_container, new MyCoursesFragment()).commit();
        }
    }
}
