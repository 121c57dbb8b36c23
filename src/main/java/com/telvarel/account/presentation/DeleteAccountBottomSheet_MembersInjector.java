/*
 * Fills the repository and clearAccountDataUseCase fields of a DeleteAccountBottomSheet that
 * already exists. Its constructor is not involved. injectMembers reads one value from each stored
 * provider and hands it to a static setter. Each setter assigns the field directly, so both fields
 * must stay non-private and visible from this package.
 */
package com.telvarel.account.presentation;

import com.telvarel.account.data.AccountRepository;
import com.telvarel.account.domain.ClearAccountDataUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeleteAccountBottomSheet_MembersInjector implements MembersInjector<DeleteAccountBottomSheet> {
  private final Provider<AccountRepository> repositoryProvider;

  private final Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider;

  public DeleteAccountBottomSheet_MembersInjector(Provider<AccountRepository> repositoryProvider,
      Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.clearAccountDataUseCaseProvider = clearAccountDataUseCaseProvider;
  }

  public static MembersInjector<DeleteAccountBottomSheet> create(
      Provider<AccountRepository> repositoryProvider,
      Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider) {
    return new DeleteAccountBottomSheet_MembersInjector(repositoryProvider, clearAccountDataUseCaseProvider);
  }

  @Override
  public void injectMembers(DeleteAccountBottomSheet instance) {
    // The repository is fetched and assigned before the use case. Both providers are asked again
    // on every injectMembers call, so injecting the same sheet twice replaces both fields.
    injectRepository(instance, repositoryProvider.get());
    injectClearAccountDataUseCase(instance, clearAccountDataUseCaseProvider.get());
  }

  public static void injectRepository(DeleteAccountBottomSheet instance,
      AccountRepository repository) {
    instance.repository = repository;
  }

  public static void injectClearAccountDataUseCase(DeleteAccountBottomSheet instance,
      ClearAccountDataUseCase clearAccountDataUseCase) {
    instance.clearAccountDataUseCase = clearAccountDataUseCase;
  }
}
